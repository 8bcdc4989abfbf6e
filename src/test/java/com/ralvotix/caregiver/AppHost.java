package com.ralvotix.caregiver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * The host's part under Robolectric: brings up the backend replacement, registers media info for
 * the raw sounds, and starts activities the way the system would when the app asks for them.
 */
public class AppHost {
    public static void prepare() {
        BackendServer.ensureStarted();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /** Idles the main looper until the condition holds, letting background threads run. */
    public static boolean idleUntil(BooleanSupplier done, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** The next activity the app asked to start, waiting for it up to the timeout; or null. */
    public static Intent nextStarted(long timeoutMillis) {
        Intent[] found = new Intent[1];
        idleUntil(() -> (found[0] = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()) != null, timeoutMillis);
        return found[0];
    }

    /** Launches the activity an intent names, as the system would. */
    public static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Starts the app from its launcher and follows the activities it starts until MainActivity. */
    public static Activity startApp() throws ClassNotFoundException {
        Activity current = Robolectric.buildActivity(IntroActivity.class).setup().get();
        while (!(current instanceof MainActivity)) {
            Intent next = nextStarted(20000);
            if (next == null) return current;
            current = launch(next);
        }
        return current;
    }
}
