/*
 * Drives the home screen under Robolectric and checks what each control leads to: an activity
 * started for a result, a toast, a popup or a dialog. Each test resets app state through
 * AppHost.prepare and opens MainActivity through start. Menu entries go through tap, which clicks
 * a tagged view, drains the main looper and returns the next intent-for-result; assertOpens then
 * checks its target class, request code and "title" extra. Tests also write to the "data" shared
 * preferences, to AppSettings static fields and to database rows through AppHost.execute, so those
 * writes must come before the clicks they are meant to affect.
 */
package com.ralvotix.caregiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.license.AppSettings;
import app.license.PointDialog;
import backend.BackendServer;

import java.util.ArrayList;

/** Jobs 6 (menu), 7 (licence tab) and 8 (level dialog), from the home screen the app reaches. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    /**
     * Runs before every test so each one starts from the state AppHost.prepare builds, not from
     * what an earlier test left behind.
     */
    @Before
    public void setUp() {
        AppHost.prepare();
    }

    /**
     * "my_point" is seeded only when points is positive, so start(0) keeps the balance prepare
     * left; commit writes synchronously, so the value is stored before startApp reads it.
     */
    static MainActivity start(int points) throws Exception {
        if (points > 0) RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE)
                .edit().putInt("my_point", points).commit();
        MainActivity main = (MainActivity) AppHost.startApp();
        while (shadowOf(main).getNextStartedActivityForResult() != null) ; // the start's own intents
        return main;
    }

    /** Taps the menu with the tag (the licence tabs carry tags too, so look only in the menu area). */
    private static IntentForResult tap(MainActivity main, String tag) {
        // The parent of divChart serves as the menu area; searching from there keeps
        // findViewWithTag from matching a licence tab that has the same tag.
        ViewGroup content = (ViewGroup) main.findViewById(R.id.divChart).getParent();
        content.findViewWithTag(tag).performClick();
        // Idling the main looper runs any work the click posted before the started intent is read;
        // null comes back when the click started nothing.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivityForResult();
    }

    private static void assertOpens(IntentForResult started, Class<?> cls, int index, String title) {
        // In these tests the expected request code equals the menu tag, e.g. tag "3" opens
        // TestActivity with request code 3.
        assertEquals(cls.getName(), started.intent.getComponent().getClassName());
        assertEquals(index, started.requestCode);
        assertEquals(title, started.intent.getStringExtra("title"));
    }

    @Test
    public void eachMenuOpensItsScreen() throws Exception {
        MainActivity main = start(0);
        IntentForResult past = tap(main, "0");
        assertOpens(past, ProblemActivity.class, 0, "기출문제");
        // bookmark the first problem there, so the bookmark menu opens
        Activity problems = AppHost.launch(past.intent);
        // Pressing btnMark on the launched problem screen stores a bookmark for the current
        // licence; without one, tap(main, "1") returns null, as the next test shows.
        problems.findViewById(R.id.btnMark).performClick();
        assertOpens(tap(main, "1"), BookmarkActivity.class, 1, "즐겨찾기");
        assertOpens(tap(main, "3"), TestActivity.class, 3, "모의고사");
        assertOpens(tap(main, "4"), WrongActivity.class, 4, "시험 이력");
        // Menu 5 starts no activity and shows a popup instead; its txtPoint must read 50.
        assertNull(tap(main, "5"));
        PopupWindow reward = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(reward.isShowing());
        assertEquals("50", ((TextView) reward.getContentView().findViewById(R.id.txtPoint)).getText().toString());
    }

    @Test
    public void bookmarksNeedOneOfThisLicenceAndSpeedStudyNeeds1000Points() throws Exception {
        MainActivity main = start(899); // the first visit of the day adds 100: 999
        // a bookmark of another licence does not count
        AppHost.execute("INSERT INTO licen_prob (license_cd, prob_id, use_yn, bookmark) VALUES ('F01', 1001, 'Y', 'Y')");
        // The only bookmark row belongs to licence F01, not the licence the home screen uses, so
        // the bookmark menu still refuses and shows a toast.
        assertNull(tap(main, "1"));
        assertEquals("즐겨찾기로 등록된 문항이 없습니다.", ShadowToast.getTextOfLatestToast());

        View speed = main.findViewById(R.id.imgMenu13);
        speed.performClick();
        // At 999 points, one short of 1000, the speed-study click starts nothing and shows a toast
        // instead.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        assertEquals("Level2에서 해제됩니다.", ShadowToast.getTextOfLatestToast());

        // One more point makes exactly 1000. The click is repeated only after the pause and
        // resume, so the check covers home being shown again after the balance changed.
        AppSettings.addPoints(main, 1);
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(main);
        system.callActivityOnResume(main); // back on home, as after another screen
        speed.performClick();
        assertOpens(shadowOf(main).getNextStartedActivityForResult(), SpeedActivity.class, 2, "스피드 학습");
    }

    @Test
    public void licenceTabReappliesItsSettingsAndRefreshes() throws Exception {
        MainActivity main = start(0);
        TextView tab = main.findViewById(R.id.txtLicen1), other = main.findViewById(R.id.txtLicen2);
        // txtLicen2 carries tag "1", the same tag as the bookmark menu entry, which is why tap
        // searches only the menu area.
        assertEquals("1", other.getTag());
        assertEquals(View.GONE, other.getVisibility());
        View chart = main.findViewById(R.id.divChart);
        assertEquals(View.GONE, chart.getVisibility()); // no tests yet
        // as if another licence had been in use, then a test was taken and 20 problems seen
        main.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putInt("licen_idx", 1).commit();
        // Each value set here differs from licence C00's settings, so the assertions after the tab
        // click show that the click resets licen_idx to 0 and reloads every AppSettings field.
        AppSettings.licenseCode = "F01";
        AppSettings.choiceCount = AppSettings.problemCount = AppSettings.subjectCount = 1;
        AppSettings.passScore = AppSettings.subjectPassScore = AppSettings.testMinutes = 1;
        AppHost.execute("INSERT INTO licen_test VALUES ('C00', '2024-03-07 10:00:00', '1', 70, 70, 'Y')");
        AppHost.execute("UPDATE licen_prob SET show_cnt = 1 WHERE license_cd = 'C00' AND prob_no <= 20");

        tab.performClick();
        assertEquals(0, main.getSharedPreferences("data", Context.MODE_PRIVATE).getInt("licen_idx", -1));
        assertEquals("C00", AppSettings.licenseCode);
        assertEquals("5 80 2 60 60 90", AppSettings.choiceCount + " " + AppSettings.problemCount + " " + AppSettings.subjectCount
                + " " + AppSettings.passScore + " " + AppSettings.subjectPassScore + " " + AppSettings.testMinutes);
        assertEquals("80문항", ((TextView) main.findViewById(R.id.txtCntTot)).getText().toString());
        // 20 of 80 problems seen gives 20 / 80 = 25%.
        assertEquals("20문항 (25%)", ((TextView) main.findViewById(R.id.txtCntShow)).getText().toString());
        assertEquals(View.VISIBLE, chart.getVisibility());
        TextView score = main.findViewById(R.id.txtScore);
        // The average, the rank and the ranking request all arrive asynchronously, so both checks
        // poll with idleUntil up to a timeout instead of asserting at once.
        assertTrue(AppHost.idleUntil(() -> score.getText().toString().matches("평균 70점 \\((상위|하위) \\d+%\\)"), 10000));
        assertTrue(AppHost.idleUntil(() -> BackendServer.requests().contains("get_ranking.php lcd=C00&score=70.0"), 5000));
    }

    @Test
    public void levelButtonShowsTheLevelDialog() throws Exception {
        MainActivity main = start(0);
        main.findViewById(R.id.imgLevel).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PointDialog && dialog.isShowing());
        ArrayList<View> found = new ArrayList<>();
        // Exactly one view with this level line must be found in the dialog's decor view, which
        // shows which layout the PointDialog inflated.
        dialog.getWindow().getDecorView().findViewsWithText(found, "Level5 : 10,000 P 이상", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size()); // dialog_levelup, not the points dialog
        // btnOk must dismiss the dialog.
        dialog.findViewById(R.id.btnOk).performClick();
        assertFalse(dialog.isShowing());
    }
}
