// Stand-in for the Google Mobile Ads SDK's entry point (MobileAds): initialising contacts no ad
// network; it only reports back, once, on the main looper, that start-up is done.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import startup.AppConfig;
import startup.InitListener;

public final class MobileAds {
    private MobileAds() {
    }

    /** Initialise: posts listener.onInitialized(new AppConfig()) to the main looper. */
    public static void a(Context context, final InitListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitialized(new AppConfig());
            }
        });
    }
}
