/*
 * Checks the speed study screen, opened through home menu entry "2", after setUp stores 1000 in
 * my_point. The first test proves that the list starts with the problem of lowest rate_correct and
 * that reopening the menu resumes at the stored page. The second sets the test, seen, use and rate
 * columns so that only two problems qualify, then checks their order, the handling of a stored
 * index past the list's end, and the toast at the first item.
 */
package com.ralvotix.caregiver;

import static com.ralvotix.caregiver.ProblemActivityTest.openMenu;
import static com.ralvotix.caregiver.ProblemActivityTest.tap;
import static com.ralvotix.caregiver.ProblemActivityTest.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 13: speed study (SpeedActivity), unlocked from 1000 points. */
@RunWith(RobolectricTestRunner.class)
public class SpeedActivityTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        AppHost.prepare();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE);
        // commit() writes synchronously, so the points are stored before any activity reads them.
        prefs.edit().putInt("my_point", 1000).commit();
    }

    @Test
    public void lowestRatesFirstAndResumesWhereLeft() throws Exception {
        Activity main = AppHost.startApp();
        Activity s = openMenu(main, "2");
        assertEquals("스피드 학습", text(s, R.id.txtTitle));
        assertEquals("1 / 30", text(s, R.id.txtPage));
        // The query takes prob_id as 1000 plus the shown problem number, so showing 7 reads
        // prob_id 1007; the shown problem must have the lowest rate, and a tie with the minimum
        // also passes.
        assertEquals(AppHost.query("SELECT min(rate_correct) FROM licen_prob_correct"),
                AppHost.query("SELECT rate_correct FROM licen_prob_correct WHERE prob_id = 1000 + " + text(s, R.id.txtProbNo)));
        tap(s, "다음");
        tap(s, "다음");
        String third = text(s, R.id.txtProbNo);

        Activity again = openMenu(main, "2");
        // The reopened screen is a new activity, yet it starts on page 3 with the same problem, so
        // the position reached after two Next taps was stored.
        assertEquals("3 / 30", text(again, R.id.txtPage));
        assertEquals(third, text(again, R.id.txtProbNo));
    }

    @Test
    public void onlyUnseenOrOftenWrongProblemsInRateOrder() throws Exception {
        Activity main = AppHost.startApp();
        // Only problems 10, 40 and 50 stay untested; every other row gets one test and no wrong
        // answer, which keeps it out of the list.
        AppHost.execute("UPDATE licen_prob SET test_cnt = CASE WHEN prob_no IN (10, 40, 50) THEN 0 ELSE 1 END, wrong_cnt = 0");
        AppHost.execute("UPDATE licen_prob SET show_cnt = 1 WHERE prob_no = 40"); // seen
        AppHost.execute("UPDATE licen_prob SET use_yn = 'N' WHERE prob_no = 50"); // withdrawn
        AppHost.execute("UPDATE licen_prob SET test_cnt = 3, wrong_cnt = 2 WHERE prob_no = 20"); // often wrong
        AppHost.execute("UPDATE licen_prob SET test_cnt = 2, wrong_cnt = 1 WHERE prob_no = 30"); // wrong only half the time
        AppHost.execute("UPDATE licen_prob_correct SET rate_correct = CASE prob_id WHEN 1010 THEN 50 WHEN 1020 THEN 20 ELSE 10 END");
        prefs.edit().putInt("idx_speedC00", 5).commit(); // kept position past the end of the list

        // Of the rigged rows only 10 (untested, unseen) and 20 (wrong 2 of 3) qualify: 40 was
        // seen, 50 is withdrawn and 30, wrong 1 of 2, is not counted as often wrong. Ordered by
        // rate they are 20 (rate 20) and then 10 (rate 50); the stored index 5 lies past this
        // two-item list, and the screen shows the last page, 2 / 2.
        Activity s = openMenu(main, "2");
        assertEquals("2 / 2", text(s, R.id.txtPage));
        assertEquals("10", text(s, R.id.txtProbNo));
        tap(s, "이전");
        assertEquals("20", text(s, R.id.txtProbNo));
        tap(s, "이전");
        // At the first item the Previous button only shows this toast and does not move.
        assertEquals("첫번째 문항입니다.", ShadowToast.getTextOfLatestToast());
    }
}
