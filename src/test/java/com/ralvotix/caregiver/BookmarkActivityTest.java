/*
 * Checks the bookmark screen, opened from the home menu. A problem marked on the past-problems
 * screen shows up here, and a bookmark whose round is not among the rounds is still listed. With
 * three seeded bookmarks it also checks the default newest-first order, solve mode, the list
 * popup's round sort and the position kept on reopening. Bookmarks are seeded straight into
 * licen_prob by setting bookmark to 'Y' with a bookmark_dt; the screen helpers come from
 * ProblemActivityTest.
 */
package com.ralvotix.caregiver;

import static com.ralvotix.caregiver.ProblemActivityTest.answer;
import static com.ralvotix.caregiver.ProblemActivityTest.click;
import static com.ralvotix.caregiver.ProblemActivityTest.openMenu;
import static com.ralvotix.caregiver.ProblemActivityTest.tap;
import static com.ralvotix.caregiver.ProblemActivityTest.text;
import static com.ralvotix.caregiver.ProblemActivityTest.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 12: bookmarks (BookmarkActivity). */
@RunWith(RobolectricTestRunner.class)
public class BookmarkActivityTest {
    @Before
    public void setUp() {
        AppHost.prepare();
    }

    @Test
    public void problemBookmarkedInPastProblemsShowsInBookmarks() throws Exception {
        Activity main = AppHost.startApp();
        Activity past = openMenu(main, "0");
        // Moving once from the first problem makes problem 2 the one marked, which is why the
        // bookmark list below holds only problem 2.
        tap(past, "다음");
        click(past.getWindow().getDecorView(), R.id.btnMark);
        tap(past, "뒤로");

        Activity b = openMenu(main, "1");
        assertEquals("즐겨찾기", text(b, R.id.txtTitle));
        assertEquals(" 모의고사 1회", text(b, R.id.txtTimeInfo));
        assertEquals("1 / 1", text(b, R.id.txtPage));
        assertEquals("2", text(b, R.id.txtProbNo));
        tap(b, "다음");
        // With a single bookmark, both next and previous are at an end, so each tap only raises
        // its boundary toast.
        assertEquals("마지막 문항입니다.", ShadowToast.getTextOfLatestToast());
        tap(b, "이전");
        assertEquals("첫번째 문항입니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bookmarkOfARoundMissingFromTheRoundsIsListed() throws Exception {
        Activity main = AppHost.startApp();
        // time_no 99 matches no round; the bookmark must still be listed, and its row in the list
        // popup gets an empty round label.
        AppHost.execute("UPDATE licen_prob SET bookmark = 'Y', bookmark_dt = '2025-03-01 09:00:00', time_no = 99 WHERE prob_no = 7");
        Activity b = openMenu(main, "1");
        assertEquals("7", text(b, R.id.txtProbNo));
        click(b.getWindow().getDecorView(), R.id.btnSheet);
        ListView list = window(R.id.rdoSort).findViewById(R.id.list);
        assertEquals("", text(list.getAdapter().getView(0, null, list), R.id.txtProbTime));
    }

    @Test
    public void sortPickSolveAndKeptPosition() throws Exception {
        Activity main = AppHost.startApp();
        // These dates give the default order 12, 40, 5, newest bookmark first.
        AppHost.execute("UPDATE licen_prob SET bookmark = 'Y', bookmark_dt = CASE prob_no WHEN 12 THEN '2025-03-03 09:00:00'"
                + " WHEN 40 THEN '2025-03-02 09:00:00' ELSE '2025-03-01 09:00:00' END WHERE prob_no IN (5, 12, 40)");
        AppHost.execute("UPDATE licen_prob SET time_no = 14 WHERE prob_no = 40"); // an older round (sort_key S14)
        Activity b = openMenu(main, "1");
        View root = b.getWindow().getDecorView();
        assertEquals("1 / 3", text(b, R.id.txtPage)); // newest bookmark first
        assertEquals("12", text(b, R.id.txtProbNo));
        tap(b, "다음");
        assertEquals("40", text(b, R.id.txtProbNo));
        assertEquals(" 2022년 41회(p)", text(b, R.id.txtTimeInfo));

        // solve mode: a right answer moves on by itself, and on the last bookmark closes with a toast
        click(root, R.id.btnMode);
        // A right answer on problem 40 (page 2) must move on to problem 5 on page 3 once the
        // window holding imgOX has closed.
        answer(b, true);
        assertTrue(AppHost.idleUntil(() -> window(R.id.imgOX) == null, 5000));
        assertEquals("3 / 3", text(b, R.id.txtPage));
        answer(b, true);
        assertTrue(AppHost.idleUntil(() -> window(R.id.imgOX) == null, 5000));
        assertEquals("수고하셨습니다.", ShadowToast.getTextOfLatestToast());
        // Every show_cnt stays at zero, so answering in bookmark solve mode does not count
        // problems as seen.
        assertEquals("0", AppHost.query("SELECT sum(show_cnt) FROM licen_prob"));

        // the list popup sorts by round (stored) and a row opens its problem
        click(root, R.id.btnSheet);
        View popup = window(R.id.rdoSort);
        click(popup, R.id.rdoTime);
        ListView list = popup.findViewById(R.id.list);
        String rows = "";
        for (int i = 0; i < 3; i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Each row's question text starts with its problem number and a period, so splitting
            // on the first period leaves just the number, e.g. "40".
            rows += text(row, R.id.txtProbTime) + " " + text(row, R.id.txtQuestion).split("\\.")[0] + ";";
        }
        assertEquals("22년 41회(p) 40;모의고사 1회 5;모의고사 1회 12;", rows);
        // Picking the round sort must store sort_mode 2 in the data preferences, which is what
        // brings the reopened screen below up in round order.
        assertEquals(2, RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE)
                .getInt("sort_mode", 0));
        // Row 2 in round order is problem 12, so the click closes the popup and jumps to page 3.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        assertNull(window(R.id.rdoSort));
        assertEquals("3 / 3", text(b, R.id.txtPage));
        assertEquals("12", text(b, R.id.txtProbNo));

        // reopened in round order at the kept position, clamped when a bookmark was removed
        click(root, R.id.btnMark);
        // Unmarking problem 12 leaves 40 and 5. The kept page 3 lies past the two that remain and
        // is clamped to page 2, which in round order is problem 5.
        Activity c = AppHost.launch(b.getIntent());
        assertEquals("2 / 2", text(c, R.id.txtPage));
        assertEquals("5", text(c, R.id.txtProbNo));
    }
}
