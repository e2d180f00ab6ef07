package bytes;

import java.nio.charset.Charset;

abstract class ByteUtil {
    public static final Charset UTF8 = Charset.forName("UTF-8");

    /** Returns true if {@code length} bytes of both arrays, starting at the given offsets, are equal. */
    public static boolean rangeEquals(byte[] bytesLeft, int offsetLeft, byte[] bytesRight, int offsetRight, int length) {
        // No bounds are checked up front, so a range past either array ends in
        // ArrayIndexOutOfBoundsException. A length of 0 or less returns true.
        for (int index = 0; index < length; index++) {
            if (bytesLeft[index + offsetLeft] != bytesRight[index + offsetRight]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Throws unless offset..offset+byteCount fits inside size. OR-ing offset and byteCount catches
     * either being negative in one test, and comparing size - offset avoids overflowing offset +
     * byteCount. Example: size=10, offset=8, byteCount=3 throws.
     */
    public static void checkOffsetAndCount(long size, long offset, long byteCount) {
        if ((offset | byteCount) < 0 || offset > size || size - offset < byteCount) {
            throw new ArrayIndexOutOfBoundsException(String.format("size=%s offset=%s byteCount=%s", size, offset, byteCount));
        }
    }

    /**
     * Rethrows the given throwable as it is, checked or not, without wrapping it.
     */
    public static void sneakyThrow( final Throwable e ) {
        throwUnchecked( e );
    }

    private static <T extends Throwable> void throwUnchecked( Throwable e ) throws T {
        // The unchecked cast lets a checked exception escape without being declared.
        throw ( T )e;
    }
}
