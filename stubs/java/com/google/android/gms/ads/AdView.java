// Stand-in for the Google Mobile Ads SDK's banner view: a plain View that keeps its ad unit id,
// size and listener. With no ad network, loadAd fills nothing and records no impression, so the
// listener is never called; destroy() drops the listener.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    /** The stand-in has no ad to show, so the view stays empty. */
    public void loadAd(AdRequest request) {
        if (destroyed) {
            return;
        }
        // Only redraws here; the Mobile Ads SDK would request an ad and call the listener, but no
        // ad or listener call follows.
        invalidate();
    }

    /** The view stops taking loads and forgets its listener. */
    public void destroy() {
        destroyed = true;
        adListener = null;
    }
}
