/*
 * Checks the launch chain. IntroActivity records settings and opens Intro2Activity, which opens
 * home when it is done with the backend, and each finishes as it goes. A version-1 database gets
 * the newer test-detail columns. With no network, home opens straight away without the program,
 * problem, new-app or login requests.
 */
package com.ralvotix.caregiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import app.license.AppSettings;
import backend.BackendServer;

import java.io.File;

/** Job 1: IntroActivity -> Intro2Activity -> MainActivity, online and offline. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Before
    public void setUp() {
        AppHost.prepare();
        BackendServer.resetState();
    }

    @Test
    public void introOpensIntro2WhichOpensMain() throws Exception {
        // sys_id comes from preferences, and the static AppSettings values are reset first so the
        // asserts show IntroActivity set them.
        StartupSyncTest.prefs().edit().putString("sys_id", "3").commit();
        AppSettings.systemId = "";
        AppSettings.versionCode = -1;
        Activity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        DisplayMetrics metrics = new DisplayMetrics();
        intro.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        assertEquals(metrics.widthPixels, StartupSyncTest.prefs().getInt("width", 0));
        assertEquals(1, AppSettings.versionCode);
        assertEquals("3", AppSettings.systemId);
        assertEquals("C00", AppSettings.licenseCode);

        Intent next = AppHost.nextStarted(5000);
        assertEquals(Intro2Activity.class.getName(), next.getComponent().getClassName());
        assertTrue(intro.isFinishing());
        Activity intro2 = AppHost.launch(next);
        // Intro2Activity gets a longer 10000 ms limit before it must start home.
        next = AppHost.nextStarted(10000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(intro2.isFinishing());
        Activity home = AppHost.launch(next);
        assertTrue(home.findViewById(R.id.txtCntTot).isShown());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_name),
                ((TextView) home.findViewById(R.id.txtTitle)).getText().toString());
    }

    @Test
    public void aVersion1DatabaseGetsTheNewTestDetailColumns() {
        File file = RuntimeEnvironment.getApplication().getDatabasePath("License.db");
        file.getParentFile().mkdirs();
        // The old schema lacks exam_seq and my_ans_idx; the file is closed before the app opens
        // it.
        try (SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(file, null)) {
            v1.execSQL("CREATE TABLE licen_test_detail (license_cd VARCHAR(3), test_dt DATETIME, prob_no SMALLINT,"
                    + " prob_id INTEGER, my_ans VARCHAR(100), score SMALLINT, result CHAR(1))");
            v1.execSQL("INSERT INTO licen_test_detail VALUES ('C00', '2024-05-01 10:00:00', 1, 7, '2,4', 1, 'Y')");
            // Stamping version 1 makes the app treat this file as an older version when it next
            // opens License.db.
            v1.setVersion(1);
        }
        // After the upgrade the old row must read exam_seq 0,1,2,3,4 and my_ans_idx equal to its
        // my_ans "2,4".
        assertEquals("0,1,2,3,4|2,4", AppHost.query("SELECT exam_seq || '|' || my_ans_idx FROM licen_test_detail"));
    }

    @Test
    public void offlineOpensMainWithoutAsking() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the mobile network is set, and it is disconnected.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
                NetworkInfo.State.DISCONNECTED));
        Activity home = AppHost.startApp();
        assertTrue(home instanceof MainActivity);
        // An empty notice_no shows that home opened with no notice.
        assertEquals("", home.getIntent().getStringExtra("notice_no"));
        for (String line : BackendServer.requests())
            assertFalse(line, line.matches("(get_pgminfo|get_prob|app_new|app_login).*"));
    }
}
