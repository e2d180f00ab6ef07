package strategy;

/** The strategy ThrowableSuppressor.newStrategy gives by default. */
public class DefaultSuppressionStrategy implements SuppressionStrategy {
}
