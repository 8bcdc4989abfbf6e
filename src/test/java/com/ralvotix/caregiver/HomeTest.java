/*
 * Checks home's figures against data written straight into the database. These are the
 * seen-problem count and percentage, the average test score with its rank, the two progress bars
 * and the line chart of recent scores. It then checks the daily attendance bonus, point total,
 * level icon and D-day text. Each check relaunches home with the same intent so it reads the new
 * rows, and the chart is read through reflection on its private fields.
 */
package com.ralvotix.caregiver;

import static com.ralvotix.caregiver.StartupSyncTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.formatter.ValueFormatter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.List;

import app.license.PointDialog;
import backend.BackendServer;

/** Job 3: the home screen's figures, ranking, chart, points and level, D-day and attendance bonus. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Before
    public void setUp() {
        AppHost.prepare();
        BackendServer.resetState();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so a field declared in a
        // superclass is not found here.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void homeShowsProgressAverageWithRankingAndLastSevenScores() throws Exception {
        // The intent of a home started after a full sync, reused for every relaunch below.
        Intent intent = StartupSyncTest.startSynced().getIntent();
        AppHost.execute("UPDATE licen_prob SET show_cnt = 1 WHERE prob_no <= 20");
        Activity home = AppHost.launch(intent);
        assertEquals("80문항", text(home, R.id.txtCntTot));
        // 20 of the 80 problems have show_cnt 1, giving 25%.
        assertEquals("20문항 (25%)", text(home, R.id.txtCntShow));
        assertEquals(View.GONE, home.findViewById(R.id.divChart).getVisibility());
        // No tests: average 0, below all five seed devices, so 6th of 6.
        assertTrue(AppHost.idleUntil(() -> text(home, R.id.txtScore).equals("평균 0점 (하위 0%)"), 10000));

        // Eight tests stored the way TestActivity stores them, averaging 95: first of 5 (20% -> top 21%).
        int[] scores = {90, 100, 91, 99, 92, 98, 93, 97};
        for (int i = 0; i < scores.length; i++)
            AppHost.execute("INSERT INTO licen_test (license_cd, test_dt, tot_score, scaled_score, pass_yn) VALUES (?, ?, ?, ?, ?)",
                    "C00", "2025-03-0" + (i + 1) + " 10:00:00", scores[i], scores[i], "Y");
        // A new launch, so home reads the eight new rows; the average is 760 / 8 = 95.
        Activity tested = AppHost.launch(intent);
        assertTrue(AppHost.idleUntil(() -> text(tested, R.id.txtScore).equals("평균 95점 (상위 21%)"), 10000));
        ProgressBar problems = tested.findViewById(R.id.progressProblem), test = tested.findViewById(R.id.progressTest);
        // The problem bar shows the 25% seen, and the test bar shows the 95 average.
        assertTrue(AppHost.idleUntil(() -> problems.getProgress() == 25 && test.getProgress() == 95, 10000));
        assertEquals(View.VISIBLE, tested.findViewById(R.id.divChart).getVisibility());
        // The newest seven, oldest first, labelled month/day.
        LineChart chart = tested.findViewById(R.id.lineChart);
        List<?> sets = (List<?>) field(field(chart, "data"), "dataSets");
        StringBuilder mine = new StringBuilder();
        // The second data set holds the stored scores; the 90 from 3-01 is the eighth newest and
        // is left out.
        for (Object entry : (List<?>) field(sets.get(1), "entries")) mine.append(field(entry, "y")).append(' ');
        assertEquals("100.0 91.0 99.0 92.0 98.0 93.0 97.0 ", mine.toString());
        ValueFormatter labels = (ValueFormatter) field(chart.getXAxis(), "valueFormatter");
        // Labels follow the test dates: index 0 is 3-02, the oldest of the seven, and index 6 is
        // 3-08.
        assertEquals("3/2", labels.getFormattedValue(0f));
        assertEquals("3/8", labels.getFormattedValue(6f));
    }

    @Test
    public void firstResumeOfTheDayAddsAttendancePointsOnceAndShowsLevelAndDday() throws Exception {
        prefs().edit().putInt("my_point", 2900).putString("str_dday", LocalDate.now().toString()).commit();
        // The intent Intro2Activity builds when there is no notice.
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName("com.ralvotix.caregiver", MainActivity.class.getName())
                .putExtra("notice_no", "").putExtra("notice_img", "").putExtra("notice_link", "")
                .putExtra("notice_today", "").putExtra("notice_msg", "");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity home = controller.get();
        // 2900 plus 100 attendance points gives 3000, already stored while the dialog is still
        // open.
        assertEquals(3000, prefs().getInt("my_point", 0));
        Dialog bonus = ShadowDialog.getLatestDialog();
        assertTrue(bonus instanceof PointDialog && bonus.isShowing());
        assertEquals("출석완료", ((TextView) bonus.findViewById(R.id.txtMemo)).getText().toString());
        assertEquals("+100 Point", ((TextView) bonus.findViewById(R.id.txtPoint)).getText().toString());
        // The point total is shown with a thousands separator.
        assertEquals("3,000", text(home, R.id.txtPoint));
        ImageView level = home.findViewById(R.id.imgLevel);
        assertEquals(R.drawable.ic_level3, shadowOf(level.getDrawable()).getCreatedFromResId());
        assertEquals("2", home.findViewById(R.id.imgMenu13).getTag());
        // A goal date of today shows as D-day.
        assertEquals("D-day", text(home, R.id.txtDday));
        bonus.findViewById(R.id.btnOk).performClick();

        // A later resume the same day adds nothing and shows no dialog; a passed goal date counts up.
        prefs().edit().putString("str_dday", LocalDate.now().minusDays(3).toString()).commit();
        int shown = ShadowDialog.getShownDialogs().size();
        // Pausing and resuming runs the resume path again on the same day, which must neither add
        // points nor show another dialog.
        controller.pause().resume();
        assertEquals(3000, prefs().getInt("my_point", 0));
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertEquals("D+3", text(home, R.id.txtDday));
        // A goal date in the past leaves the bar at 0.
        assertEquals(0, ((ProgressBar) home.findViewById(R.id.progressDday)).getProgress());
    }
}
