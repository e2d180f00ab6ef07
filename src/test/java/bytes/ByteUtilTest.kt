/*
 * Pins ByteUtil's range comparison without bounds checks, its offset and count validation, and its
 * unchanged rethrow.
 */
package bytes

import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.IOException

class ByteUtilTest {
    private val left = byteArrayOf(1, 2, 3, 4)
    private val right = byteArrayOf(2, 3, 9)

    @Test
    fun rangeEqualsComparesOnlyTheRangeAndHasNoBoundsCheck() {
        // From index 1, left holds 2, 3, 4 and right holds 2, 3, 9. Two bytes match, and the third
        // does not.
        assertTrue(ByteUtil.rangeEquals(left, 1, right, 0, 2))
        assertFalse(ByteUtil.rangeEquals(left, 1, right, 0, 3))
        assertTrue(ByteUtil.rangeEquals(left, 0, right, 0, 0))
        // Reading past the end throws from the array access itself.
        assertThrows(ArrayIndexOutOfBoundsException::class.java) { ByteUtil.rangeEquals(left, 2, left, 2, 3) }
    }

    @Test
    fun checkOffsetAndCountRejectsRangesPastTheSize() {
        ByteUtil.checkOffsetAndCount(10, 8, 2)
        ByteUtil.checkOffsetAndCount(10, 10, 0)
        // Each pair breaks a rule. 8 + 3 exceeds 10, and 1 + Long.MAX_VALUE overflows yet is still
        // rejected.
        for (bad in listOf(longArrayOf(8, 3), longArrayOf(-1, 1), longArrayOf(1, -1), longArrayOf(11, 0), longArrayOf(1, Long.MAX_VALUE))) {
            assertThrows(ArrayIndexOutOfBoundsException::class.java) { ByteUtil.checkOffsetAndCount(10, bad[0], bad[1]) }
        }
    }

    @Test
    fun sneakyThrowRethrowsACheckedExceptionUnwrapped() {
        val checked = IOException("disk")
        // The same instance comes out, not wrapped.
        val thrown = assertThrows(IOException::class.java) { ByteUtil.sneakyThrow(checked) }
        assertTrue(thrown === checked)
    }
}
