/*
 * Rotates the footer layout between an AdMob banner (media type 4) and a server image ad of kind
 * "B" (type 7), in the order given by mediaSequence, with each step's display time from
 * intervalSequence. requestMedia picks the next type, builds its view in the footer and starts a
 * repeating Timer on every call. Each tick posts message 1 to FooterRefreshHandler, which cancels
 * the timer and calls handleAdFailure(0) to tear down the current view and request the next one.
 * mediaIndex and both sequences are static, so every FooterAd instance continues the same
 * rotation, and a sequence change takes effect at the next attach.
 */
package ads;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.license.AppSettings;
import app.license.ResponseListener;

import com.bumptech.glide.Glide;
import com.ralvotix.caregiver.R;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

// Footer ad: rotates between an AdMob banner (4) and a server image ad (7), refreshed on a timer.
public class FooterAd {
    private Activity activity;
    private LinearLayout footerLayout;
    private AdView adView;
    private ImageView imageView;
    private FooterRefreshHandler handler;
    private Timer timer;
    private String[] mediaTypes;
    /**
     * Position in mediaSequence of the ad on screen, shared by all instances; -1 before the first
     * request, so the first requestMedia(0) picks entry 0.
     */
    public static int mediaIndex = -1;
    private String[] intervals;
    public static String mediaSequence = "4,4"; // media types to rotate through
    public static String intervalSequence = "57,57"; // refresh interval in seconds per step
    private String pageName;
    /**
     * Once failCount reaches this, handleAdFailure stops tearing down and requesting ads.
     */
    private final int maxRetries = 3;
    private int currentMedia = 0;
    private int failCount = 0;
    private String clickUrl = "", adId = "";

    private class FooterRefreshHandler extends Handler {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: // time out, refresh footer ad
                    if (timer != null)
                        timer.cancel();
                    handleAdFailure(0);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A param below 1 is a timeout or a click: it clears failCount and tears down currentMedia. A
     * positive param counts one failure; after three (maxRetries) the current view stays and
     * rotation stops.
     */
    private void handleAdFailure(int param) {
        String msg, tag;

        if (param < 1) {
            failCount = 0;
            param = currentMedia;
            tag = "timeOut";
            msg = "cur_media=" + String.valueOf(currentMedia);
        } else {
            failCount++;
            tag = "adFailed";
            msg = "cur_media=" + String.valueOf(currentMedia);
            msg += ", cnt_fail=" + String.valueOf(failCount);
        }
        logEvent(tag, msg);

        if (failCount < maxRetries) {
            switch (param) {
                case 4: // AdMob
                    // adView was set when type 4 was shown; destroying it before removal releases
                    // the banner.
                    adView.destroy();
                    footerLayout.removeView(adView);
                    break;
                case 7: // Image ad
                    if (imageView != null) {
                        imageView.setImageDrawable(null);
                        footerLayout.removeView(imageView);
                    }
                    break;
            }
            // Clears any views that are still left, such as an image added by a late reply.
            if (footerLayout.getChildCount() > 0)
                footerLayout.removeAllViews();
            requestMedia(0);
        }
    }

    /**
     * The AdView goes into the footer before loading, so the slot is filled at once; each
     * impression is logged for this page as media 4.
     */
    private void showAdMobBanner() {
        adView = new AdView(activity);
        adView.setAdUnitId("YOUR_FOOTER_AD_UNIT_ID");
        adView.setAdSize(AdSize.BANNER);
        footerLayout.addView(adView);
        adView.setAdListener(new AdListener() {
            public void onAdImpression() {
                AppSettings.logMenu(pageName, 4);
            }
        });
        AdRequest ar = new AdRequest.Builder().build();
        adView.loadAd(ar);
    }

    /**
     * An empty or failed reply skips to the next media type with requestMedia(0), which also
     * restarts the timer.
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
        }, "B", pageName);
    }

    private void showImageAd(String[] data) {
        // A reply that comes after the screen closed has nothing left to show in.
        if (activity.isDestroyed())
            return;
        if (data == null) {
            requestMedia(0);
            return;
        }
        // data must hold at least three entries: image URL, click URL and ad id.
        String imgUrl = data[0];
        clickUrl = data[1];
        adId = data[2];
        if (imgUrl.length() > 0) {
            // The image fills the footer, and FIT_CENTER keeps its aspect ratio.
            LinearLayout.LayoutParams param = new
                    LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            imageView = new ImageView(activity);
            imageView.setLayoutParams(param);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            footerLayout.addView(imageView);
            Glide.with(activity)
                    .load(imgUrl)
                    .into(imageView);
            // A click logs the selection and opens the link if there is one, then rotates to the
            // next ad at once instead of waiting for the timer.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppSettings.logAdSelect(adId, pageName);
                    if (clickUrl.length() > 0) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(clickUrl));
                        activity.startActivity(i);
                    }
                    // stop current ad
                    if (timer != null)
                        timer.cancel();
                    handleAdFailure(0);
                }
            });
        } else
            requestMedia(0);
    }

    private void logEvent(String eventname, String param) {
    }

    public FooterAd(Activity parentActivity) {
        attach(parentActivity);
        requestMedia(0);
    }

    /**
     * Stops refresh and removes the image ad view; an AdMob banner stays in the layout.
     */
    public void destroy() {
        // disable refresh
        if (timer != null)
            timer.cancel();
        footerLayout.removeView(imageView);
    }

    /**
     * Splits the static sequences again and binds to the given screen's footer, so one instance
     * can move to another activity; it requests no ad itself.
     */
    public void attach(Activity act) {
        mediaTypes = mediaSequence.split(",");
        intervals = intervalSequence.split(",");
        activity = act;
        pageName = act.getClass().getSimpleName().replace("Activity", "");
        footerLayout = activity.findViewById(R.id.footer);
    }

    /**
     * Setting the timer to null is what lets resumeRefresh start a new one.
     */
    public void pauseRefresh() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Restarts the countdown for the current step; the ad on screen stays until the first tick.
     */
    public void resumeRefresh() {
        if (timer == null)
            startRefreshTimer();
    }

    private void startRefreshTimer() {
        // Falls back to 30 seconds when intervals has no entry at mediaIndex or the entry is not a
        // number; "57,57" at index 0 gives 57000.
        int refreshMs = 30 * 1000;
        try {
            refreshMs = Integer.parseInt(intervals[mediaIndex]) * 1000;
        } catch (Exception e) {
        }

        // Created here so it belongs to the calling thread; the TimerTask runs on the Timer's own
        // thread and only posts message 1.
        handler = new FooterRefreshHandler();

        TimerTask task;

        task = new TimerTask() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage(1);
                handler.sendMessage(msg);
            }
        };

        if (timer != null)
            timer.cancel();
        timer = new Timer();
        timer.schedule(task, refreshMs, refreshMs);
    }

    private void requestMedia(int param) {
        // Advance, then wrap: with "4,7" and mediaIndex 1, the index becomes 2, picks
        // mediaTypes[0] = 4 and is stored as 0. A positive param shows that type without moving
        // the index.
        if (param < 1) {
            mediaIndex++;
            currentMedia = Integer.parseInt(mediaTypes[mediaIndex % mediaTypes.length]);
            mediaIndex = mediaIndex % mediaTypes.length;
        }
        else
            currentMedia = param;
        logEvent("request(" + String.valueOf(param) + ")", "cur_media=" + String.valueOf(currentMedia));
        // Any type other than 4 or 7 shows nothing, but the timer still starts and the next tick
        // moves on.
        switch (currentMedia) {
            case 4: // AdMob banner
                showAdMobBanner();
                break;
            case 7: // Image ad
                loadImageAd();
                break;
        }
        // start timer
        startRefreshTimer();
    }
}
