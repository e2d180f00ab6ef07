package support.collections;

import kotlin.jvm.internal.Intrinsics;

/**
 * Kotlin's null and lateinit checks under the short names the screens call; each hands on to
 * kotlin-stdlib's Intrinsics.
 */
public final class k_2 {
    private k_2() {
    }

    public static void b(Object value) {
        Intrinsics.checkNotNull(value);
    }

    public static void d(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    public static void e(Object value, String paramName) {
        Intrinsics.checkNotNullParameter(value, paramName);
    }

    public static void n(String propertyName) {
        Intrinsics.throwUninitializedPropertyAccessException(propertyName);
    }
}
