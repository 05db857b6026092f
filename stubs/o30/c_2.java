/*
 * Stand-in for the obfuscated Kotlin helper that builds an enum's entries list from values().
 */
package o30;

public final class c_2 {
    private c_2() {}

    public static <E extends Enum<E>> a_2<E> c(E[] values) {
        return new a_2<>(values);
    }
}
