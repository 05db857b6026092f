/*
 * Stand-in for the obfuscated logger of the push SDK: both calls go to android.util.Log.
 */
package dy;

import android.util.Log;

public final class e_2 {
    private e_2() {}

    public static void G(String message) {
        Log.e("e_2", message);
    }

    public static void q(String tag, String message) {
        Log.i(tag, message);
    }
}
