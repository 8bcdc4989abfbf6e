/*
 * Covers the start-up sync, run before the home screen, against BackendServer. The first start
 * downloads problems, rounds and correct rates, registers the device, and stores three update
 * times and sys_id in the "data" preferences. Later starts log in and send those stored times, so
 * that only newer rows come back; a problem sent again overwrites the server's columns but keeps
 * bookmark and show_cnt. A second test lowers the installed versionCode so the update prompt
 * appears, then checks both of its buttons, including the case where no store app can take the
 * link. Request checks read the server's access log by line prefix, so resetting it in setUp keeps
 * each test's checks to its own requests.
 */
package com.ralvotix.caregiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackendServer;

/** Job 2: the start-up sync in Intro2Activity. Its static helpers serve the other home tests. */
@RunWith(RobolectricTestRunner.class)
public class StartupSyncTest {
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("data", 0);
    }

    /**
     * True when any access log line starts with the prefix. Log lines are the endpoint name, a
     * space and the raw body, so a prefix can pin both the endpoint and its leading fields, as in
     * "app_login.php sid=6&".
     */
    static boolean sent(String prefix) {
        return BackendServer.requests().stream().anyMatch(line -> line.startsWith(prefix));
    }

    /** Starts the app from its launcher and waits until the start-up sync is stored. */
    static Activity startSynced() throws Exception {
        Activity home = AppHost.startApp();
        assertTrue(home instanceof MainActivity);
        // The sync writes all four keys, and waiting for all of them, with a limit of 20000, makes
        // sure the whole sync is stored and not just its first reply.
        assertTrue(AppHost.idleUntil(() -> prefs().contains("prob_upd_dt") && prefs().contains("time_upd_dt")
                && prefs().contains("correct_upd_dt") && prefs().contains("sys_id"), 20000));
        return home;
    }

    @Before
    public void setUp() {
        AppHost.prepare();
        // Empties the server's state directory, access log included, so the first start registers
        // as a new device and sent() sees only this test's requests.
        BackendServer.resetState();
    }

    @Test
    public void firstStartSyncsAndRegistersThenAsksOnlyForNewerRows() throws Exception {
        startSynced();
        String prob1001 = "SELECT question || '|' || correct || '|' || exam_seq || '|' || use_yn || '|' || bookmark"
                + " || '|' || show_cnt FROM licen_prob WHERE license_cd = 'C00' AND prob_id = 1001";
        // All 80 C00 problems of round 1 came down on the first start.
        assertEquals("80", AppHost.query("SELECT count(*) FROM licen_prob WHERE license_cd = 'C00' AND time_no = 1"));
        assertEquals("노인장기요양보험제도의 보험자(운영 주체)는?|1|0,1,2,3,4|Y|N|0", AppHost.query(prob1001));
        assertEquals("모의고사 1회|S15", AppHost.query("SELECT time_info || '|' || sort_key FROM licen_prob_time WHERE time_no = 1"));
        // 5 of the 8 seed answers to problem 1002 scored
        assertEquals("62.5", AppHost.query("SELECT rate_correct FROM licen_prob_correct WHERE license_cd = 'C00' AND prob_id = 1002"));
        assertEquals("2025-01-20 14:35:00", prefs().getString("prob_upd_dt", ""));
        assertEquals("2025-01-06 09:00:00", prefs().getString("time_upd_dt", ""));
        assertEquals("2025-01-17 23:29:29", prefs().getString("correct_upd_dt", ""));
        // Registration went to app_new.php, with state and ver as the first fields; the server
        // gives the new device one more than the highest numeric sid it knows.
        assertTrue(sent("app_new.php state=K1&ver=1&"));
        assertEquals("6", prefs().getString("sys_id", "")); // the seed devices hold 1 to 5

        // Second start: the known device logs in and only rows newer than the stored times are asked for.
        AppHost.execute("UPDATE licen_prob SET question = 'local' WHERE prob_id = 1001");
        // The local edit must survive this start: the stored update times are sent and nothing on
        // the server is newer, so problem 1001 is not sent again.
        AppHost.startApp();
        assertTrue(AppHost.idleUntil(() -> sent("app_login.php"), 10000));
        // One more idle of the main looper lets work posted after the login request finish before
        // the checks below.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sent("get_prob_all_new.php upd_dt=2025-01-20 14:35:00"));
        assertTrue(sent("get_prob_time_new.php upd_dt=2025-01-06 09:00:00"));
        assertTrue(sent("get_prob_correct.php upd_dt=2025-01-17 23:29:29&lcd=C00"));
        assertTrue(sent("app_login.php sid=6&ver=1&lcd=C00&point=100"));
        assertEquals("local|1|0,1,2,3,4|Y|N|0", AppHost.query(prob1001));

        // A problem sent again is updated in place, keeping the user's bookmark and counts.
        prefs().edit().remove("prob_upd_dt").commit();
        // With prob_upd_dt removed, the next sync gets problem 1001 again, while its bookmark and
        // show_cnt now hold local values that must survive.
        AppHost.execute("UPDATE licen_prob SET bookmark = 'Y', show_cnt = 3 WHERE prob_id = 1001");
        AppHost.startApp();
        // Waits until the question no longer starts with "local", that is, until the resent row
        // has been written.
        assertTrue(AppHost.idleUntil(() -> !AppHost.query(prob1001).startsWith("local"), 10000));
        assertEquals("노인장기요양보험제도의 보험자(운영 주체)는?|1|0,1,2,3,4|Y|Y|3", AppHost.query(prob1001));
        // The count stays 80, so the resent row replaced the old one in place rather than being
        // added beside it.
        assertEquals("80", AppHost.query("SELECT count(*) FROM licen_prob"));
    }

    @Test
    public void newerServerVersionAsksToUpdate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Setting the installed versionCode to 0 makes the server's version the newer one, so the
        // update prompt appears.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;

        // OK opens the store listing and closes, without syncing or going on.
        Activity intro2 = toIntro2();
        // With null as the earlier dialog, the first dialog that appears is taken.
        AlertDialog prompt = prompt(null);
        assertEquals(app.getString(R.string.alert_update), shadowOf(prompt).getMessage().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("market://details?id=com.ralvotix.caregiver", AppHost.nextStarted(2000).getDataString());
        assertTrue(intro2.isFinishing());
        // After OK nothing else is started within the 1500 limit, and no problem request is sent.
        assertNull(AppHost.nextStarted(1500));
        assertFalse(sent("get_prob_all_new.php"));

        // The other button syncs and goes on to MainActivity.
        toIntro2();
        // Passing the previous prompt makes the helper wait for this run's new prompt instead of
        // returning the old one.
        prompt(prompt).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(MainActivity.class.getName(), AppHost.nextStarted(5000).getComponent().getClassName());
        assertTrue(AppHost.idleUntil(() -> sent("get_prob_all_new.php"), 10000));

        // With no store app, OK still closes.
        shadowOf(app).checkActivities(true);
        // With checkActivities(true), Robolectric throws when an activity is started that nothing
        // handles, as on a device without a store app. The last dialog is kept so the wait below
        // returns only the new prompt.
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        intro2 = toIntro2();
        prompt(last).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The activity still finishes after the failed start; since this may happen later, the
        // test waits for isFinishing instead of checking it at once.
        assertTrue(AppHost.idleUntil(intro2::isFinishing, 2000));
    }

    /**
     * Sets IntroActivity up fully, then launches the next intent it starts and returns that
     * activity.
     */
    private static Activity toIntro2() throws Exception {
        Robolectric.buildActivity(IntroActivity.class).setup();
        return AppHost.launch(AppHost.nextStarted(5000));
    }

    /**
     * Waits up to 10000 until the newest dialog is not null and differs from before, then returns
     * it; passing the earlier dialog keeps a stale prompt from being returned.
     */
    private static AlertDialog prompt(AlertDialog before) {
        assertTrue(AppHost.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
