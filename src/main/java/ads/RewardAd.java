/*
 * Shows a rewarded ad and grants 50 points when the user earns the reward. The ad is either an
 * AdMob rewarded ad (type 4) or a server image ad of kind "I" (type 7) opened in AdActivity. The
 * constructor pre-loads a rewarded ad; its full-screen callback clears the field on dismiss or
 * show failure, and reloads only after a dismiss. checkAdCooldown requests the image ad directly
 * once AppSettings.intervalMillis has passed since last_adtime. An empty or failed image reply
 * falls back through mediaSequence, which with "4,4" shows the rewarded ad. Showing it records the
 * time as last_adtime in the "data" preferences.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ralvotix.ad.AdActivity;
import com.ralvotix.caregiver.R;

import app.license.AppSettings;
import app.license.PointDialog;
import app.license.ResponseListener;

import java.util.Calendar;
import java.util.Vector;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

// Pre-loads a rewarded ad and shows it (4) or a server image ad (7).
public class RewardAd {
    /**
     * With 1, the first failure makes failCount 1, which is not below 1, so no further ad is
     * requested until checkAdCooldown resets it.
     */
    private final int maxRetries = 1;
    private Activity activity;
    private String[] mediaTypes;
    private int currentMedia = 0;
    private int failCount = 0;
    private RewardedAd rewardedAd = null;
    private String pageName = "";
    /**
     * Static, so the fallback position is shared by all RewardAd instances.
     */
    public static int mediaIndex = -1;
    public static String mediaSequence = "4,4"; // media types to rotate through
    private String imageUrl = "", linkUrl = "", adId = "";

    /**
     * param is not read; the log names currentMedia.
     */
    private void onAdFailed(int param) {
        failCount++;
        logEvent("adFailed", "cur_media=" + String.valueOf(currentMedia) + ", cnt_fail=" + String.valueOf(failCount));
        if (failCount < maxRetries) {
            requestMedia(0);
        }
    }

    private void loadRewardedAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        RewardedAd.load(activity, "YOUR_REWARDED_AD_UNIT_ID", adRequest,
                new RewardedAdLoadCallback() {

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        // null tells showRewardedAd to load again and count a failure.
                        rewardedAd = null;
                    }

                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        rewardedAd = ad;
                        // The callback is attached to each loaded ad. After a dismiss the next ad
                        // loads at once; after a failed show the field is only cleared, so the
                        // next load waits for showRewardedAd.
                        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                rewardedAd = null;
                                loadRewardedAd();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                rewardedAd = null;
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {}
                        });
                    }
                });
    }

    /**
     * An empty or failed reply moves on to the next type in mediaSequence.
     */
    private void loadImageAd() {
        AppSettings.requestAdInfo(new ResponseListener() {
            @Override
            public void onSuccess(int code, Vector<String[]> vData) {
                if (vData.size() > 0)
                    showImageAd(vData.get(0));
                else
                    requestMedia(0);
            }

            @Override
            public void onError(int code, String msg) {
                requestMedia(0);
            }
        }, "I", pageName);
    }

    private void showImageAd(String[] data) {
        if (data == null) {
            requestMedia(0);
            return;
        }
        // data must hold at least three entries: image URL, link URL and ad id.
        imageUrl = data[0];
        linkUrl = data[1];
        adId = data[2];
        if (imageUrl.length() > 0) {
            Intent intent = new Intent(activity, AdActivity.class);
            intent.putExtra("img_url", imageUrl);
            intent.putExtra("link_url", linkUrl);
            intent.putExtra("ad_id", adId);
            intent.putExtra("menu", pageName);
            // The image ad is shown in AdActivity, which records last_adtime when it opens.
            activity.startActivity(intent);
        } else
            requestMedia(0);
    }

    private void logEvent(String eventname, String param) {
    }

    public RewardAd(Activity parentActivity) {
        mediaTypes = mediaSequence.split(",");
        activity = parentActivity;
        pageName = activity.getClass().getSimpleName().replace("Activity", "");
        loadRewardedAd();
    }

    private void requestMedia(int param) {
        // Advance and wrap the shared index; with "4,4" every step picks 4. A positive param uses
        // that type without moving the index.
        if (param < 1) {
            mediaIndex++;
            currentMedia = Integer.parseInt(mediaTypes[mediaIndex % mediaTypes.length]);
            mediaIndex = mediaIndex % mediaTypes.length;
        }
        else
            currentMedia = param;
        logEvent("request(" + String.valueOf(param) + ")", "cur_media=" + String.valueOf(currentMedia));
        switch (currentMedia) {
            case 4: // AdMob rewarded
                showRewardedAd();
                break;
            case 7: // Image ad
                loadImageAd();
                break;
        }
    }

    private void showRewardedAd() {
        if (rewardedAd != null) {
            // The time is stored and committed synchronously before the ad shows, so the next
            // checkAdCooldown measures from this show.
            SharedPreferences sp = activity.getSharedPreferences("data", Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = sp.edit();
            long curTime = Calendar.getInstance().getTimeInMillis();
            ed.putLong("last_adtime", curTime);
            ed.commit();

            // Points are granted only inside this listener, once for each earned reward.
            rewardedAd.show(activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    // grant the reward points and confirm it to the user
                    AppSettings.addPoints(activity, 50);
                    // The dialog reports the same 50 points that were just added.
                    new PointDialog(activity, R.layout.dialog_point, "지급 완료", 50).show();
                }
            });
        } else {
            // Starts a new load for the next attempt and counts this one as failed.
            loadRewardedAd();
            onAdFailed(4);
        }
    }

    public void checkAdCooldown() {
        SharedPreferences sp = activity.getSharedPreferences("data", Context.MODE_PRIVATE);
        // The default is 0 when nothing is recorded, so with no record the difference equals the
        // current time in milliseconds.
        long lastTime = sp.getLong("last_adtime", 0);
        long curTime = Calendar.getInstance()
                .getTimeInMillis();
        // Once the interval has passed since the last ad, resets failCount and requests the image
        // ad directly, without advancing mediaIndex.
        if (curTime - lastTime > AppSettings.intervalMillis) {
            failCount = 0;
            requestMedia(7);
        }
    }
}
