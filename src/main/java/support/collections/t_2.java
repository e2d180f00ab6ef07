package support.collections;

import java.util.List;

import kotlin.jvm.internal.TypeIntrinsics;

/** Kotlin's mutable-list cast, handed on to kotlin-stdlib's TypeIntrinsics. */
public final class t_2 {
    private t_2() {
    }

    public static List a(Object list) {
        return TypeIntrinsics.asMutableList(list);
    }
}
