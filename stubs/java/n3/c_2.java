// Stand-in for the Google Mobile Ads SDK's rewarded ad (shrunk name n3.c_2), with no ad network
// behind it. The static load b(...) always succeeds: it posts callback.b(new ad) on the main
// looper. Showing, d(activity, listener), stands for "the user watched the whole ad": it calls the
// callbacks' e() (shown), then the reward listener with the item, then b() (dismissed). Each ad
// shows once; a second d(...) reports c(error) and calls no listener. The stand-in never calls the
// reward listener by itself, and nothing is paid or counted.
package n3;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import v2.a_2;
import v2.f_2;
import v2.k_2;
import v2.o_2;

public class c_2 {
    /** Error code reported when the same ad is shown twice. */
    public static final int ERROR_ALREADY_SHOWN = 1;

    private final String adUnitId;
    private k_2 callbacks;
    private boolean shown;

    private c_2(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Load a rewarded ad: posts callback.b(ad) on the main looper. */
    public static void b(Context context, String adUnitId, f_2 request, final d_2 callback) {
        if (callback == null) {
            return;
        }
        final c_2 ad = new c_2(adUnitId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.b(ad);
            }
        });
    }

    /** Set the full-screen content callbacks. */
    public void c(k_2 callbacks) {
        this.callbacks = callbacks;
    }

    /** Show the ad; the user watches it, so the reward listener is told once. */
    public void d(Activity activity, o_2 rewardListener) {
        k_2 cb = callbacks;
        if (shown) {
            if (cb != null) {
                cb.c(new a_2(ERROR_ALREADY_SHOWN, "The ad has already been shown."));
            }
            return;
        }
        shown = true;
        if (cb != null) {
            cb.e();
        }
        if (rewardListener != null) {
            rewardListener.a(new b_2(1, "reward"));
        }
        if (cb != null) {
            cb.b();
        }
    }
}
