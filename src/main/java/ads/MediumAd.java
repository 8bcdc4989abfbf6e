/*
 * Fills the ad_medium layout with a rotating medium ad: an AdMob medium rectangle (type 4) or a
 * server image ad of kind "M" (type 7), in mediaSequence order with per-step intervals from
 * intervalSequence. requestMedia selects the next type, builds its view and starts a repeating
 * Timer. Each tick posts message 1 to MediumRefreshHandler, which cancels the timer and calls
 * handleAdFailure(0) to clear the layout and request the next ad. A negative param to requestMedia
 * halts the cycle by setting currentMedia to -1, which also keeps startRefreshTimer from running.
 * mediaIndex is per instance, so each MediumAd starts at the first entry.
 */
package ads;

import android.app.Activity;
import android.content.Context;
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

// mediaType: 4 - AdMob banner, 7 - image ad
public class MediumAd {
    /**
     * Index of the current step in mediaSequence; -1 so the first requestMedia(0) lands on entry
     * 0.
     */
    public int mediaIndex = -1;
    private Activity activity;
    private String[] mediaTypes;
    private String[] intervals;
    /**
     * Once failCount reaches this, handleAdFailure stops tearing down and requesting ads.
     */
    private final int maxRetries = 3;
    private int currentMedia = 0;
    private int failCount = 0;
    private String pageName;
    private String imageUrl = "", linkUrl = "", adId = "";
    private ImageView imageView = null;
    private LinearLayout footerLayout;
    private AdView adView;
    private MediumRefreshHandler refreshHandler;
    private Timer refreshTimer;
    private Context context;
    private int pendingState = 0;
    public static String mediaSequence = "4,7"; // media types to rotate through
    public static String intervalSequence = "30,30"; // refresh interval in seconds per step of mediaSequence

    class MediumRefreshHandler extends Handler {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: // timer triggers - time out, refresh ad
                    if (refreshTimer != null)
                        refreshTimer.cancel();
                    handleAdFailure(0);
                    break;
            }
        }
    }

    /**
     * Below 1 means a timeout or a click: failCount resets and currentMedia is torn down. A
     * positive param counts one failure; at three the current view is left and no new ad is
     * requested.
     */
    private void handleAdFailure(int param) {
        String msg, tag;

        if (param < 1) {
            failCount = 0;
            param = currentMedia;
            tag = "timeOut";
            msg = "cur_media=" + String.valueOf(currentMedia);
        }
        else {
            failCount++;
            tag = "adFailed";
            msg = "cur_media=" + String.valueOf(currentMedia);
            msg += ", cnt_fail=" + String.valueOf(failCount);
        }
        logEvent(tag, msg);

        if (failCount < maxRetries) {
            switch (param) {
                case 4: // AdMob banner
                    // adView exists here because type 4 was the one loaded; destroying it releases
                    // the banner before removal.
                    adView.destroy();
                    footerLayout.removeView(adView);
                    break;
                case 7: // Image medium
                    if (imageView != null) {
                        imageView.setImageDrawable(null);
                        footerLayout.removeView(imageView);
                    }
                    break;
            }
            // Removes anything still in the layout, such as a view added by a late image reply.
            if (footerLayout.getChildCount() > 0)
                footerLayout.removeAllViews();
            requestMedia(0);
        }
    }

    /**
     * The AdView is placed in the layout before loading, so the slot is taken at once; each
     * impression is logged as media 4 for this page.
     */
    private void loadAdMobMedium() {
        adView = new AdView(activity);
        adView.setAdUnitId("YOUR_MEDIUM_AD_UNIT_ID");
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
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
     * An empty or failed reply moves on to the next media type, and the timer restarts with it.
     */
    private void loadImageMedium() {
        AppSettings.requestAdInfo(new ResponseListener() {
            @Override
            public void onSuccess(int code, Vector<String[]> vData) {
                if(vData.size() > 0)
                    showImageAd(vData.get(0));
                else
                    requestMedia(0);
            }
            @Override
            public void onError(int code, String msg) {
                requestMedia(0);
            }
        }, "M", pageName);
    }
    private void showImageAd(String[] data) {
        // A reply that comes after the screen closed has nothing left to show in.
        if(activity.isDestroyed())
            return;
        // Null or imageless data clears the stored URLs and id before moving on to the next type.
        if(data == null) {
            clearAdState();
            requestMedia(0);
            return;
        }
        // data must hold at least three entries: image URL, link URL and ad id.
        imageUrl = data[0];
        linkUrl = data[1];
        adId = data[2];
        if(imageUrl.length() > 0) {
            // getDimension returns pixels as a float, which is cut to an int; the width keeps a
            // 6:5 ratio with integer division, e.g. h 250 gives w 300 and h 251 gives 301.
            int h = (int) context.getResources().getDimension(R.dimen.ad_medium_h);
            int w = h * 6 / 5;
            LinearLayout.LayoutParams param = new
                    LinearLayout.LayoutParams(w, h);

            imageView = new ImageView(activity);
            imageView.setLayoutParams(param);
            // FIT_XY stretches the image to exactly w by h.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            footerLayout.addView(imageView);
            Glide.with(activity).load(imageUrl).into(imageView);
            // Each click logs the selection and opens linkUrl when it is present.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppSettings.logAdSelect(adId, pageName);
                    if(linkUrl.length() > 0) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(linkUrl));
                        activity.startActivity(intent);
                    }
                    // stop the refresh timer and move on to the next ad
                    if(refreshTimer != null)
                        refreshTimer.cancel();
                    handleAdFailure(0);
                }
            });
        }
        else {
            clearAdState();
            requestMedia(0);
        }
    }

    private void clearAdState() {
        imageUrl = "";
        linkUrl = "";
        adId = "";
        pendingState = 0;
    }

    private void logEvent(String eventname, String param) {
    }

    private void startRefreshTimer() {
        // While rotation is halted (currentMedia -1 after requestMedia(-1)), no timer starts, so
        // resumeRefresh does nothing.
        if(currentMedia < 0)
            return;
        // Falls back to 60 seconds when intervals has no entry at mediaIndex or the entry is not a
        // number; "30,30" at index 1 gives 30000.
        int refreshMs = 60 * 1000;
        try {
            refreshMs = Integer.parseInt(intervals[mediaIndex]) * 1000;
        }
        catch (Exception e) {}
        // A new handler is made on each start and tied to the calling thread; the TimerTask runs
        // on the Timer thread and only posts message 1.
        refreshHandler = new MediumRefreshHandler();

        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Message msg = refreshHandler.obtainMessage(1);
                refreshHandler.sendMessage(msg);
            }
        };

        if(refreshTimer != null)
            refreshTimer.cancel();
        refreshTimer = new Timer();
        refreshTimer.schedule(task, refreshMs, refreshMs);
    }

    public MediumAd(Activity parentActivity) {
        attach(parentActivity);
        requestMedia(0);
    }

    /**
     * Stops the timer and removes both ad views. refreshTimer is not set to null, so a following
     * resumeRefresh starts no timer.
     */
    public void stopAndRemove() {
        if (refreshTimer != null)
            refreshTimer.cancel();
        if (adView != null) {
            adView.destroy();
            footerLayout.removeView(adView);
        }
        footerLayout.removeView(imageView);
    }

    /**
     * Splits the static sequences again and binds to the given screen's ad_medium layout; it
     * requests no ad by itself.
     */
    public void attach(Activity act) {
        mediaTypes = mediaSequence.split(",");
        intervals = intervalSequence.split(",");
        activity = act;
        pageName = act.getClass().getSimpleName().replace("Activity", "");
        context = act.getApplicationContext();
        footerLayout = act.findViewById(R.id.ad_medium);
    }

    /**
     * Setting refreshTimer to null is what lets resumeRefresh start a new one.
     */
    public void pauseRefresh() {
        if(refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    public void resumeRefresh() {
        if (refreshTimer == null)
            startRefreshTimer();
    }

    /*
     * param: negative - stop requesting
     * param: 0 - next media type in mediaSequence
     * param: other - request that media type
     */
    public void requestMedia(int param) {
        // Stops the rotation and its timer without touching views. A later requestMedia(0) resumes
        // it.
        if(param < 0) {
            currentMedia = -1;
            // The cancelled timer stays referenced, so resumeRefresh does nothing until a new
            // request.
            if (refreshTimer != null)
                refreshTimer.cancel();
            return;
        }
        else if(param < 1) {
            // Advance and wrap: with "4,7" and mediaIndex 1, the index becomes 2, picks
            // mediaTypes[0] = 4 and is stored as 0.
            mediaIndex++;
            currentMedia = Integer.parseInt(mediaTypes[mediaIndex % mediaTypes.length]);
            mediaIndex = mediaIndex % mediaTypes.length;
        }
        else
            currentMedia = param;
        logEvent("request", "media=" + String.valueOf(param));
        // Types other than 4 and 7 load nothing, yet the timer still starts and the next tick
        // moves on.
        switch (currentMedia) {
            case 4: // AdMob banner
                loadAdMobMedium();
                break;
            case 7: // image medium
                loadImageMedium();
                break;
        }
        // start timer
        startRefreshTimer();
    }
}
