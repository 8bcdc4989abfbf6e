// Stand-in for the Google Mobile Ads SDK's banner view (shrunk name v2.h_2): a plain View that
// keeps its ad unit id, size and listener. With no ad network, b(load) fills nothing and records
// no impression, so the listener is never called; a(destroy) drops the listener.
package v2;

import android.content.Context;
import android.view.View;

public class h_2 extends View {
    private String adUnitId;
    private g_2 adSize;
    private c_2 adListener;
    private boolean destroyed;

    public h_2(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(g_2 adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(c_2 listener) {
        this.adListener = listener;
    }

    /** Load an ad: the stand-in has no ad to show, so the view stays empty. */
    public void b(f_2 request) {
        if (destroyed) {
            return;
        }
        invalidate();
    }

    /** Destroy: the view stops taking loads and forgets its listener. */
    public void a() {
        destroyed = true;
        adListener = null;
    }
}
