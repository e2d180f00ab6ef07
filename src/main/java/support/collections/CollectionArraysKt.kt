/*
 * Copies a collection into an array while tolerating a size that changes during iteration. Both
 * functions size the result from collection.size and fill it from the iterator. Early exhaustion
 * trims the array to the count read, and more elements than fit make it grow by about half. The
 * second overload reuses the caller's array when large enough, otherwise allocating one of its
 * component type.
 */
package support.collections

import java.lang.reflect.Array as JavaArray

/**
 * Shared result for empty input, so nothing new is allocated.
 */
private val EMPTY_ARRAY = arrayOf<Any?>()

fun toArray(collection: Collection<*>): Array<Any?> {
    val size = collection.size
    if (size != 0) {
        val iterator = collection.iterator()
        if (iterator.hasNext()) {
            var result = arrayOfNulls<Any?>(size)
            var i = 0
            while (true) {
                val next = i + 1
                result[i] = iterator.next()
                if (next >= result.size) {
                    if (!iterator.hasNext()) return result
                    // The collection grew while iterating: enlarge by about half, capped at 2147483645
                    var newSize = (next * 3 + 1) ushr 1
                    // For next = 10, (31 ushr 1) gives 15. If next * 3 + 1 wraps so the value is
                    // not above next, the cap is used, and OutOfMemoryError follows once next
                    // reaches it.
                    if (newSize <= next) {
                        if (next >= 2147483645) throw OutOfMemoryError()
                        newSize = 2147483645
                    }
                    result = result.copyOf(newSize)
                } else if (!iterator.hasNext()) {
                    return result.copyOf(next)
                }
                i = next
            }
        }
    }
    return EMPTY_ARRAY
}

fun toArray(collection: Collection<*>, array: Array<Any?>?): Array<Any?> {
    // A null target throws even for an empty collection.
    if (array == null) throw NullPointerException()
    val size = collection.size
    if (size == 0) {
        // An empty collection returns the caller's array with a null at index 0.
        if (array.isNotEmpty()) array[0] = null
    } else {
        val iterator = collection.iterator()
        if (iterator.hasNext()) {
            @Suppress("UNCHECKED_CAST")
            var result = if (size <= array.size) array
            else JavaArray.newInstance(array.javaClass.componentType, size) as Array<Any?>
            var i = 0
            while (true) {
                val next = i + 1
                result[i] = iterator.next()
                if (next >= result.size) {
                    if (!iterator.hasNext()) return result
                    // The collection grew while iterating: enlarge by about half, capped at 2147483645
                    var newSize = (next * 3 + 1) ushr 1
                    if (newSize <= next) {
                        if (next >= 2147483645) throw OutOfMemoryError()
                        newSize = 2147483645
                    }
                    result = result.copyOf(newSize)
                } else if (!iterator.hasNext()) {
                    if (result === array) {
                        // Mark the end of the elements in the caller's array
                        array[next] = null
                        return array
                    }
                    return result.copyOf(next)
                }
                i = next
            }
        }
        if (array.isNotEmpty()) array[0] = null
    }
    return array
}
