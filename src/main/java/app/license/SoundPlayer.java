/*
 * Loads two short sound clips once and plays each on request, but only while
 * AppSettings.soundEnabled is set.
 */
package app.license;

import android.content.Context;
import android.media.MediaPlayer;

import com.ralvotix.caregiver.R;

public class SoundPlayer {
    MediaPlayer dingDongPlayer;
    MediaPlayer dingPlayer;
    Context context;

    public SoundPlayer(Context context) {
        this.context = context;

        // Both players are prepared once here, so each play call reuses a ready player instead of
        // loading the clip again.
        dingDongPlayer = MediaPlayer.create(context, R.raw.dingdongdang);
        dingPlayer = MediaPlayer.create(context, R.raw.ding);
    }

    public void playDingDong() {
        if (AppSettings.soundEnabled) dingDongPlayer.start();
    }

    public void playDing() { if (AppSettings.soundEnabled) dingPlayer.start(); }
}
