package support.collections;

/** Marks the synthetic constructors of the companion classes; it is only ever passed as null. */
public final class g_2 {
    private g_2() {
    }
}
