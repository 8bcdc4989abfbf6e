// Stand-in for the Google Mobile Ads SDK's entry point (MobileAds): initialising contacts no ad
// network; it only reports back, once, on the main looper, that start-up is done.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class MobileAds {
    private MobileAds() {
    }

    /** Posts listener.onInitializationComplete(new InitializationStatus()) to the main looper. */
    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Always an empty status here, unlike the Mobile Ads SDK, which reports each
                // adapter's initialisation state.
                listener.onInitializationComplete(new InitializationStatus());
            }
        });
    }
}
