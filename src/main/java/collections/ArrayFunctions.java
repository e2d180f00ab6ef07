package collections;

import kotlin.collections.ArraysKt;

/** Array helpers handed on to kotlin-stdlib. */
public final class ArrayFunctions {
    private ArrayFunctions() {
    }

    /** The only element of the array, or null when it is empty or holds more than one. */
    public static <T> T singleOrNull(T[] array) {
        return ArraysKt.singleOrNull(array);
    }
}
