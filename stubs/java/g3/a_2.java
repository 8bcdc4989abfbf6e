// Stand-in for the Google Mobile Ads SDK's interstitial ad (shrunk name g3.a_2). There is no ad
// network behind it: the static load b(...) always reports a "no fill" load error to the load
// callback, posted on the main looper, so no interstitial instance is ever handed out.
package g3;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import v2.f_2;
import v2.k_2;
import v2.l_2;

public abstract class a_2 {
    /** Error code the stand-in reports: no ad to serve. */
    public static final int ERROR_NO_FILL = 3;

    protected a_2() {
    }

    /** Load an interstitial: reports a no-fill load error via callback.a(...) on the main looper. */
    public static void b(Context context, String adUnitId, f_2 request, final b_2 callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.a(new l_2(ERROR_NO_FILL, "No ad to show (stand-in ad service)."));
            }
        });
    }

    /** Set the full-screen content callbacks. */
    public abstract void c(k_2 callbacks);

    /** Show the interstitial. */
    public abstract void e(Activity activity);
}
