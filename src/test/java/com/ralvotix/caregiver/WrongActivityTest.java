/*
 * Tests the test-history screen with the ExamScreens helpers. Before each test, one test is taken
 * and scored 80 of 80, then a second, later one is submitted blank, and menu "4" is opened with
 * both listed. The first test reads the rows newest first (date, score text, pass icon) and opens
 * each result, once through the row's view button and once by clicking the row. The second checks
 * that delete needs a ticked row and asks first, and that it removes the test from both licen_test
 * and licen_test_detail, down to an empty history after select-all.
 */
package com.ralvotix.caregiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Job 16: the test history, holding an older passed test and a newer unanswered one. */
@RunWith(RobolectricTestRunner.class)
public class WrongActivityTest extends ExamScreens {
    WrongActivity w;
    ListView list;
    /**
     * The test_dt values newest first, read before the screen opens, used to match rows and result
     * intents.
     */
    List<String> dates;

    @Before
    public void takeTwoTestsAndOpenHistory() {
        takeTest(openMenu("3", TestActivity.class), no -> true);
        latestPopup().dismiss();
        // Called between the two tests so that their test_dt values differ; the newest-first
        // checks depend on that.
        nextSecond();
        click(openMenu("3", TestActivity.class), "제출");
        // The second test is submitted with no answers and confirmed, so it scores 0 of 80.
        confirm(true);
        latestPopup().dismiss();
        dates = column("SELECT test_dt FROM licen_test ORDER BY test_dt DESC");
        w = openMenu("4", WrongActivity.class);
        list = w.findViewById(R.id.list);
        // Under Robolectric a ListView creates no child views until populateItems runs, so
        // getChildAt would find none before this.
        shadowOf(list).populateItems();
    }

    View row(int i) {
        // Run again on every call because the list changes after ticks and deletes, and getChildAt
        // sees only the views made by the last populate.
        shadowOf(list).populateItems();
        return list.getChildAt(i);
    }

    @Test
    public void historyListsTestsNewestFirstAndOpensTheirResults() {
        assertEquals(2, list.getCount());
        // txtDate shows characters 2 to 15 of test_dt; for a yyyy-MM-dd HH:mm:ss value that is
        // yy-MM-dd HH:mm, without the century and seconds.
        assertEquals(dates.get(0).substring(2, 16), text(row(0), R.id.txtDate));
        assertEquals("0점 (0/80)", text(row(0), R.id.txtScore));
        // The blank drawable in imgPass marks the failed test; the passed one shows ic_pass.
        assertEquals(R.drawable.blank, drawable(row(0).findViewById(R.id.imgPass)));
        assertEquals("100점 (80/80)", text(row(1), R.id.txtScore));
        assertEquals(R.drawable.ic_pass, drawable(row(1).findViewById(R.id.imgPass)));

        row(0).findViewById(R.id.btnView).performClick();
        assertOpensResult(AppHost.nextStarted(1000), dates.get(0), "0", "0");
        // A click on the row itself opens its result too, the same as the view button.
        list.performItemClick(row(1), 1, list.getItemIdAtPosition(1));
        Intent passed = AppHost.nextStarted(1000);
        assertOpensResult(passed, dates.get(1), "80", "100");
        ResultActivity r = open(passed, ResultActivity.class);
        assertEquals("총점 100점 (80/80)", text(r, R.id.txtScore));
        // chkWrong is disabled for the passed test, which had no wrong answers.
        assertFalse(r.findViewById(R.id.chkWrong).isEnabled());
    }

    @Test
    public void deleteNeedsATickAndAsksFirst() {
        click(w, "삭제");
        // With nothing ticked, delete only shows this message.
        assertEquals("삭제할 시험을 선택하세요.", message());
        // Ticks the older, passed test, which is row 1 in the newest-first list.
        row(1).findViewById(R.id.chkSel).performClick();
        click(w, "삭제");
        assertEquals(w.getString(R.string.confirm_delete), message());
        confirm(false);
        // Declining the confirm leaves both tests listed.
        assertEquals(2, list.getCount());
        click(w, "삭제");
        confirm(true);
        assertEquals(w.getString(R.string.inform_delete), ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getCount());
        assertEquals("0점 (0/80)", text(row(0), R.id.txtScore));
        assertEquals(dates.subList(0, 1), column("SELECT test_dt FROM licen_test"));
        // Both tables now hold only the newer test_dt, so the delete removed the test's detail
        // rows along with the test.
        assertEquals(dates.subList(0, 1), column("SELECT DISTINCT test_dt FROM licen_test_detail"));

        click(w, "전체 선택");
        // Select all ticks the one row that is left.
        assertTrue(((CheckBox) row(0).findViewById(R.id.chkSel)).isChecked());
        click(w, "삭제");
        confirm(true);
        assertEquals(0, list.getCount());
        // After deleting everything both tables are empty.
        assertEquals(List.of("0", "0"), List.of(column("SELECT count(*) FROM licen_test").get(0),
                column("SELECT count(*) FROM licen_test_detail").get(0)));
    }
}
