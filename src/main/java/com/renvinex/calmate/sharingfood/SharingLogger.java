/*
 * Logs food-sharing errors with the stage and owner they happened in. A Failure's message holds
 * only its domain, code and field.
 */
package com.renvinex.calmate.sharingfood;

import android.content.Context;
import android.util.Log;

public final class SharingLogger {
    private static final String TAG = "SharingFood";

    private SharingLogger() {}

    public static void logError(Context context, String stage, String owner, Throwable error) {
        Log.e(TAG, stage + " owner=" + owner, error);
    }
}
