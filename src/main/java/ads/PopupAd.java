/*
 * Shows a full-screen ad once enough time has passed since the last one: an AdMob interstitial
 * (type 4) or a server image ad of kind "I" (type 7) opened in AdActivity. The constructor
 * pre-loads an interstitial into the interstitial field, and each dismiss or show failure loads
 * the next one. checkAdCooldown compares the stored last_adtime with AppSettings.intervalMillis
 * and, once it has passed, requests the image ad. An empty or failed image reply falls back to the
 * next type in mediaSequence, which with "4,4" is the interstitial. Showing an interstitial stores
 * the current time as last_adtime in the "data" preferences.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ralvotix.ad.AdActivity;

import app.license.AppSettings;
import app.license.ResponseListener;

import java.util.Calendar;
import java.util.Vector;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

// Pre-loads an interstitial and shows it (4) or a server image ad (7) once the ad interval has passed.
public class PopupAd {
    /**
     * With 1, the first failure leaves failCount at 1, which is not below 1, so onAdFailed
     * requests no further ad until checkAdCooldown resets the count.
     */
    private final int maxRetries = 1;
    private InterstitialAd interstitial = null;
    private Activity activity;
    private String[] mediaTypes;
    private String imageUrl = "", linkUrl = "", adId = "";
    private int currentMedia = 0;
    private int failCount = 0;
    private String pageName = "";
    /**
     * Static, so the fallback rotation continues across every PopupAd instance.
     */
    public static int mediaIndex = -1;
    public static String mediaSequence = "4,4"; // media types to rotate through

    /**
     * param is not read; the log takes the failed type from currentMedia.
     */
    private void onAdFailed(int param) {
        failCount++;
        logEvent("adFailed", "cur_media=" + String.valueOf(currentMedia) + ", cnt_fail=" + String.valueOf(failCount));
        if (failCount < maxRetries) {
            requestMedia(0);
        }
    }

    private void loadInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(activity, "YOUR_INTERSTITIAL_AD_UNIT_ID", adRequest,
                new InterstitialAdLoadCallback() {

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        // null marks that no interstitial is ready, so showInterstitial loads
                        // again and counts a failure.
                        interstitial = null;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        interstitial = interstitialAd;
                    }
                });
    }

    /**
     * An empty or failed reply moves to the next type in mediaSequence.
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

    public PopupAd(Activity parentActivity) {
        mediaTypes = mediaSequence.split(",");
        activity = parentActivity;
        pageName = activity.getClass().getSimpleName().replace("Activity", "");
        loadInterstitial();
    }

    public void onResume() {
    }

    private void requestMedia(int param) {
        // Advance and wrap the shared index; with "4,4" and mediaIndex 0, it becomes 1 and picks
        // type 4. A positive param uses that type and leaves the index alone.
        if (param < 1) {
            mediaIndex++;
            currentMedia = Integer.parseInt(mediaTypes[mediaIndex % mediaTypes.length]);
            mediaIndex = mediaIndex % mediaTypes.length;
        }
        else
            currentMedia = param;
        logEvent("request(" + String.valueOf(param) + ")", "cur_media=" + String.valueOf(currentMedia));
        switch (currentMedia) {
            case 4: // AdMob interstitial
                showInterstitial();
                break;
            case 7: // Image ad
                loadImageAd();
                break;
        }
    }

    private void showInterstitial() {
        if (interstitial != null) {
            // The time is stored and committed synchronously before the ad shows, so a later
            // checkAdCooldown measures from this show.
            SharedPreferences sp = activity.getSharedPreferences("data", Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = sp.edit();
            long curTime = Calendar.getInstance().getTimeInMillis();
            ed.putLong("last_adtime", curTime);
            ed.commit();

            interstitial.show(activity);
            interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    loadInterstitial();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    loadInterstitial();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Clearing the field on show keeps the same ad from showing twice; the next
                    // one loads on dismiss or show failure.
                    interstitial = null;
                }
            });
        } else {
            // Starts a fresh load for the next attempt and counts this one as a failure.
            loadInterstitial();
            onAdFailed(4);
        }
    }

    public void checkAdCooldown() {
        SharedPreferences sp = activity.getSharedPreferences("data", Context.MODE_PRIVATE);
        // The default is 0 when nothing is recorded, so with no record diff equals the current
        // time in milliseconds.
        long lastTime = sp.getLong("last_adtime", 0);
        long curTime = Calendar.getInstance()
                .getTimeInMillis();
        long diff = curTime - lastTime;
        // diff is in milliseconds. For example, a last show 100000 ms ago passes an intervalMillis of
        // 60000.
        if (diff > AppSettings.intervalMillis) {
            failCount = 0;
            requestMedia(7); // image ad
        }
    }
}
