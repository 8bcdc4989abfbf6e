/*
 * Test utilities for the app under Robolectric. prepare must run before startApp: it pauses
 * activities an earlier test left resumed, resets Glide, registers lifecycle tracking into
 * resumed, starts the backend and stubs media info. startApp follows the started intents from
 * IntroActivity through launch. idleUntil and nextStarted poll the main looper with a timeout.
 * query and execute open License.db through LicenseDbHelper on each call.
 */
package com.ralvotix.caregiver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;

import androidx.test.platform.app.InstrumentationRegistry;

import com.bumptech.glide.Glide;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import license.LicenseDbHelper;

/**
 * The host's part under Robolectric: brings up the backend replacement, registers media info for
 * the raw sounds, and starts activities the way the system would when the app asks for them.
 */
public class AppHost {
    /**
     * Filled by the callbacks that prepare registers. It is static so it outlives a test and can
     * be drained by the next prepare.
     */
    private static final Set<Activity> resumed = new HashSet<>();

    public static void prepare() {
        // Ad timers run on real threads: pause what an earlier test left resumed, so its ads stop.
        for (Activity activity : new HashSet<>(resumed)) {
            try {
                // A failure for one activity is swallowed so the others are still paused.
                InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
            } catch (RuntimeException e) {
            }
        }
        // Clearing also drops entries whose pause failed.
        resumed.clear();
        // Each test's app is a new process: Glide starts over instead of serving an earlier test's
        // cache through its threads.
        try {
            // tearDown is reached by reflection with setAccessible. Any reflective failure aborts
            // setup with IllegalStateException.
            Method tearDown = Glide.class.getDeclaredMethod("tearDown");
            tearDown.setAccessible(true);
            tearDown.invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityResumed(Activity activity) { resumed.add(activity); }
            public void onActivityPaused(Activity activity) { resumed.remove(activity); }
            public void onActivityCreated(Activity activity, Bundle state) {}
            public void onActivityStarted(Activity activity) {}
            public void onActivityStopped(Activity activity) {}
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
            public void onActivityDestroyed(Activity activity) {}
        });
        BackendServer.ensureStarted();
        // Every media source reports a duration of 100 ms and no preparation delay, so the raw
        // sounds can be prepared and played.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /** Idles the main looper until the condition holds, letting background threads run. */
    public static boolean idleUntil(BooleanSupplier done, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            // Each round runs the pending main-looper tasks before checking, so a condition that
            // holds after one idle returns true even with a timeout of 0.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
            // The deadline is checked after the condition, so the condition always gets one last
            // check.
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interruption ends the wait as a failure.
                return false;
            }
        }
    }

    /** The next activity the app asked to start, waiting for it up to the timeout; or null. */
    public static Intent nextStarted(long timeoutMillis) {
        Intent[] found = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each started activity is
        // reported only once.
        idleUntil(() -> (found[0] = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()) != null, timeoutMillis);
        return found[0];
    }

    /** Launches the activity an intent names, as the system would. */
    public static Activity launch(Intent intent) throws ClassNotFoundException {
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        // setup drives the activity through create, start, postCreate, resume and visible, as a
        // real launch would.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Starts the app from its launcher and follows the activities it starts until MainActivity. */
    public static Activity startApp() throws ClassNotFoundException {
        Activity current = Robolectric.buildActivity(IntroActivity.class).setup().get();
        while (!(current instanceof MainActivity)) {
            // Each hop may take up to 20 s. If nothing starts, the last activity reached is
            // returned, which may not be MainActivity.
            Intent next = nextStarted(20000);
            if (next == null) return current;
            current = launch(next);
        }
        return current;
    }

    /** The first column of the first row of a query on License.db, or null. */
    public static String query(String sql) {
        // try-with-resources closes the cursor and the helper after every query.
        try (LicenseDbHelper helper = new LicenseDbHelper(RuntimeEnvironment.getApplication());
             Cursor c = helper.getReadableDatabase().rawQuery(sql, null)) {
            // Only the first row's first column is read. An empty result gives null.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** Runs a statement on License.db. */
    public static void execute(String sql, Object... args) {
        try (LicenseDbHelper helper = new LicenseDbHelper(RuntimeEnvironment.getApplication())) {
            helper.getWritableDatabase().execSQL(sql, args);
        }
    }
}
