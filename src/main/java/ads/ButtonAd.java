/*
 * Fetches one image ad of kind "C" for the current screen, shows it on the btnAdv image button and
 * opens its link on tap. The constructor requests the ad. The reply fills the ad fields and loads
 * the image with Glide. When the reply gives a positive interval, it starts a Timer whose task
 * posts message 1 to ButtonRefreshHandler, which cancels the timer and requests a new ad, so each
 * ad starts its own timer. An empty, failed or imageless reply blanks the button and zeroes
 * refreshMs, which stops further refreshes; cancelTimer, releaseTimer and resumeTimer let the
 * caller stop and restart the cycle.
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

import app.license.AppSettings;
import app.license.ResponseListener;

import com.bumptech.glide.Glide;
import com.ralvotix.caregiver.R;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

// Image ad shown on the ad button, refreshed at the interval sent with the ad.
public class ButtonAd {
    private ButtonRefreshHandler handler;
    private ImageView buttonView = null;
    private Activity activity;
    private String adId = "", imageUrl = "", linkUrl = "";
    private Timer timer;
    /**
     * Refresh period in milliseconds taken from the ad reply; 0 means startRefreshTimer starts no
     * timer.
     */
    private int refreshMs = 0;
    private String pageName;
    private Context context;

    /**
     * The handler is created in startRefreshTimer, so refreshes run on that thread rather than on
     * the Timer's background thread.
     */
    class ButtonRefreshHandler extends Handler {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: // time out. refresh ad
                    // Cancelling stops the repeating schedule; the next reply starts a fresh timer
                    // with its own interval.
                    if (timer != null)
                        timer.cancel();
                    logEvent("timeOut", "duration=" + String.valueOf(refreshMs));
                    requestMedia(0);
                    break;
            }
        }
    }

    private void loadButtonAd() {
        AppSettings.requestAdInfo(new ResponseListener() {
            @Override
            public void onSuccess(int errCode, Vector<String[]> vData) {
                // Only the first row of the reply is used.
                if (vData.size() > 0)
                    showButtonAd(vData.get(0));
                else
                    resetButton();
            }

            @Override
            public void onError(int errCode, String msg) {
                resetButton();
            }
        }, "C", pageName);
    }

    private void showButtonAd(String[] data) {
        // A reply that comes after the screen closed has nothing left to show in.
        if (activity.isDestroyed())
            return;
        if (data == null) {
            resetButton();
            return;
        }
        // data needs at least four entries: image URL, link URL, ad id and refresh seconds;
        // data[3] must parse as an integer or parseInt throws.
        imageUrl = data[0];
        linkUrl = data[1];
        adId = data[2];
        // Seconds become milliseconds, e.g. "30" gives 30000.
        refreshMs = Integer.parseInt(data[3]) * 1000;
        if (imageUrl.length() > 0) {
            Glide.with(activity).load(imageUrl).into(buttonView);
            buttonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adId.length() > 0) {
                        AppSettings.logAdSelect(adId, pageName);
                    }
                    if (linkUrl.length() > 0) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
                        activity.startActivity(intent);
                    }
                }
            });
            startRefreshTimer();
        } else
            resetButton();
    }

    private void logEvent(String eventname, String param) {
    }

    public ButtonAd(Activity act) {
        activity = act;
        // The page name is the screen class's simple name without "Activity", e.g. MainActivity
        // gives "Main"; it goes with every ad request and click log.
        pageName = act.getClass().getSimpleName().replace("Activity", "");
        context = act.getApplicationContext();
        buttonView = act.findViewById(R.id.btnAdv);
        requestMedia(0);
    }

    /**
     * With refreshMs back at 0, a later resumeTimer starts no timer until a new ad arrives.
     */
    private void resetButton() {
        buttonView.setImageResource(R.drawable.blank);
        linkUrl = "";
        adId = "";
        refreshMs = 0;
    }

    // timer start
    private void startRefreshTimer() {
        if (refreshMs > 0) {
            handler = new ButtonRefreshHandler();

            TimerTask task = new TimerTask() {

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
    }

    /**
     * Cancels but keeps the reference, so resumeTimer, which restarts only when timer is null,
     * does nothing afterwards; releaseTimer is the call that allows a resume.
     */
    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    public void releaseTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Restarts with the last reply's refreshMs while the same ad stays on screen; no new ad is
     * requested until the first tick.
     */
    public void resumeTimer() {
        if (timer == null)
            startRefreshTimer();
    }

    // timer end

    // request new ad
    public void requestMedia(int param) {
        logEvent("request", "media=" + String.valueOf(param));

        // The ad loads asynchronously; showButtonAd starts the timer with the refreshMs it sent.
        loadButtonAd();
    }
}
