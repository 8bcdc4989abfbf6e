// Stand-in for an internal Google Mobile Ads logging helper (shrunk name ye0): e(message, error)
// writes an error line to the Android log.
package com.google.android.gms.internal.ads;

import android.util.Log;

public final class ye0 {
    private static final String TAG = "Ads";

    private ye0() {
    }

    public static void e(String message, Throwable error) {
        Log.e(TAG, message, error);
    }
}
