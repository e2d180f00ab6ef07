package app.functional;

/** A function of two values. */
public interface BinaryFunction {

    /** Applies the function to the given values and returns its result. */
    Object apply(Object u, Object v);

}
