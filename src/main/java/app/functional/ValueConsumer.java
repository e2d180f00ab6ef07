package app.functional;

/** Accepts a single value. */
public interface ValueConsumer  {
    /**
     * Runs this consumer's action on v; nothing is returned.
     */
    void accept(Object v);
}
