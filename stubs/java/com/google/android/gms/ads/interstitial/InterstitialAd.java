// Stand-in for the Google Mobile Ads SDK's interstitial ad. There is no ad network behind it: the
// static load(...) always reports a "no fill" load error to the load callback, posted on the main
// looper, so no interstitial instance is ever handed out.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAd {
    /** Error code the stand-in reports: no ad to serve. */
    public static final int ERROR_NO_FILL = 3;

    protected InterstitialAd() {
    }

    /** Reports a no-fill load error via callback.onAdFailedToLoad(...) on the main looper. */
    public static void load(Context context, String adUnitId, AdRequest request, final InterstitialAdLoadCallback callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Always fails here. The Mobile Ads SDK can instead call onAdLoaded with a served
                // interstitial; 3 is its no-fill code.
                callback.onAdFailedToLoad(new LoadAdError(ERROR_NO_FILL, "No ad to show (stand-in ad service)."));
            }
        });
    }

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    public abstract void show(Activity activity);
}
