// Stand-in for the Google Mobile Ads SDK's banner ad listener: callers subclass it and override
// onAdImpression(). It does nothing by default.
package com.google.android.gms.ads;

public abstract class AdListener {
    public AdListener() {
    }

    /** Called when an ad impression is recorded. */
    public void onAdImpression() {
    }
}
