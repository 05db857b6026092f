/*
 * Stand-in for the obfuscated Kotlin intrinsics helper that the value objects call: p() is the
 * parameter null check, handed on to the Kotlin standard library.
 */
package a40;

import kotlin.jvm.internal.Intrinsics;

public final class m0_2 {
    private m0_2() {}

    /** Throws a NullPointerException naming the parameter when value is null. */
    public static void p(Object value, String name) {
        Intrinsics.checkNotNullParameter(value, name);
    }
}
