// Stand-in for the Google Mobile Ads SDK's rewarded ad, with no ad network behind it. The static
// load(...) always succeeds: it posts callback.onAdLoaded(new ad) on the main looper. Showing,
// show(activity, listener), stands for "the user watched the whole ad": it tells the callbacks it
// was shown, then the reward listener with the item, then that it was dismissed. Each ad shows
// once; a second show(...) reports a failure to show and calls no listener. The stand-in never
// calls the reward listener by itself, and nothing is paid or counted.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
    /** Error code reported when the same ad is shown twice. */
    public static final int ERROR_ALREADY_SHOWN = 1;

    private final String adUnitId;
    private FullScreenContentCallback callbacks;
    private boolean shown;

    private RewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(Context context, String adUnitId, AdRequest request, final RewardedAdLoadCallback callback) {
        if (callback == null) {
            return;
        }
        // The Mobile Ads SDK fetches an ad and can fail, but this always delivers a new ad.
        final RewardedAd ad = new RewardedAd(adUnitId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onAdLoaded(ad);
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callbacks) {
        this.callbacks = callbacks;
    }

    /** The user watches the ad, so the reward listener is told once. */
    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        FullScreenContentCallback cb = callbacks;
        if (shown) {
            if (cb != null) {
                cb.onAdFailedToShowFullScreenContent(new AdError(ERROR_ALREADY_SHOWN, "The ad has already been shown."));
            }
            return;
        }
        shown = true;
        if (cb != null) {
            cb.onAdShowedFullScreenContent();
        }
        if (rewardListener != null) {
            // Granted at once with no ad displayed, unlike the SDK, which rewards only a user who
            // watches the ad.
            rewardListener.onUserEarnedReward(new RewardItem(1, "reward"));
        }
        if (cb != null) {
            cb.onAdDismissedFullScreenContent();
        }
    }
}
