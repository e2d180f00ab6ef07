package strategy;

/** How suppressed exceptions are attached; ThrowableSuppressor.newStrategy hands one out. */
public interface SuppressionStrategy {
}
