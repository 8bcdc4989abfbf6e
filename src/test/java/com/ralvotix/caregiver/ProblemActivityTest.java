/*
 * Tests the past-problems screen opened from home menu tag "0": navigation, the answer sheet,
 * solve-mode scoring with sound and O/X feedback, bookmarks, text size and the report dialog. The
 * static helpers are shared with other tests. find walks a view tree, tap and click press a view
 * and then drain the main looper so posted work runs, window finds a popup or dialog by a view id
 * inside it, and answer reads the correct choices from licen_prob to press right or wrong ones.
 * setUp records every MediaPlayer created so started can check which sound played.
 */
package com.ralvotix.caregiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import backend.BackendServer;

/** Job 11: past problems (ProblemActivity with ProblemController, ProblemSheet and ReportDialog). */
@RunWith(RobolectricTestRunner.class)
public class ProblemActivityTest {
    /**
     * Filled by the create listener set in setUp; started searches it.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        AppHost.prepare();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    // ---- helpers shared with BookmarkActivityTest and SpeedActivityTest

    /** The last view in tree order that matches. */
    static View find(View v, Predicate<View> p) {
        // Children are checked after their parent and each later match replaces found, so the last
        // match in tree order wins; e.g. with two TextViews reading "5", the second is returned.
        View found = p.test(v) ? v : null;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), p);
                if (f != null) found = f;
            }
        return found;
    }

    static void tap(View root, String label) {
        // When no TextView has the label, find returns null and the performClick throws, failing
        // the test at that tap.
        find(root, v -> v instanceof TextView && label.equals(((TextView) v).getText().toString())).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(Activity a, String label) {
        tap(a.getWindow().getDecorView(), label);
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the home menu entry with this tag and launches the screen it asks for. */
    static Activity openMenu(Activity main, String tag) throws Exception {
        // The tag is searched over the whole decor view; nextStarted waits up to five seconds for
        // the intent, which launch then starts.
        find(main.getWindow().getDecorView(), v -> tag.equals(v.getTag())).performClick();
        return AppHost.launch(AppHost.nextStarted(5000));
    }

    /** The showing popup or dialog window that holds this view id, or null. */
    static View window(int id) {
        List<View> views = WindowManagerGlobal.getInstance().getWindowViews();
        // Window views are scanned from the most recently added backwards, so the topmost window
        // holding the id wins; null means no such window is showing.
        for (int i = views.size() - 1; i >= 0; i--)
            if (views.get(i).findViewById(id) != null) return views.get(i);
        return null;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static int background(Activity a, int id) {
        // Gives the resource id the background was inflated from, so tests compare it with
        // R.drawable ids.
        return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
    }

    static int image(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Picks the right choices of the problem shown, or as many wrong ones (choices in stored order). */
    static void answer(Activity a, boolean right) {
        // correct holds comma-separated 1-based choice numbers. Right presses choice n; wrong
        // presses the view at index n % 5, i.e. choice n + 1 with 5 wrapping to 1. E.g. "3,5"
        // presses choices 4 and 1.
        String correct = AppHost.query("SELECT correct FROM licen_prob WHERE prob_no = " + text(a, R.id.txtProbNo));
        int[] exams = {R.id.txtExam01, R.id.txtExam02, R.id.txtExam03, R.id.txtExam04, R.id.txtExam05};
        for (String n : correct.split(","))
            click(a.getWindow().getDecorView(), exams[right ? Integer.parseInt(n) - 1 : Integer.parseInt(n) % 5]);
    }

    static void jump(Activity a, int no) {
        // Opens the sheet, then taps the number label inside the sheet's window.
        click(a.getWindow().getDecorView(), R.id.btnSheet);
        tap(window(R.id.divSheet), String.valueOf(no));
    }

    private boolean started(int rawId) {
        // A player matches only when it is STARTED and its data source is the resource URI built
        // from rawId.
        return players.stream().anyMatch(p -> p.getState() == ShadowMediaPlayer.State.STARTED
                && p.getDataSource().equals(DataSource.toDataSource("android.resource://com.ralvotix.caregiver/" + rawId)));
    }

    // ---- tests

    @Test
    public void pastProblemsOpenFromTheMenuInAnswerMode() throws Exception {
        Activity a = openMenu(AppHost.startApp(), "0");
        assertEquals("기출문제", text(a, R.id.txtTitle));
        // Round 1 shows 0 of 80 seen; answer mode marks choice 1's box as correct, leaves choice 2
        // blank, and opening counts one view of problem 1001.
        assertEquals("모의고사 1회   (0/80)", ((Spinner) a.findViewById(R.id.spnTime)).getSelectedItem());
        assertEquals("1", text(a, R.id.txtProbNo));
        assertEquals("노인장기요양보험제도의 보험자(운영 주체)는?", text(a, R.id.txtQuestion));
        assertEquals(R.drawable.bg_box_correct, background(a, R.id.divExam01));
        assertEquals(R.drawable.blank, background(a, R.id.divExam02));
        assertEquals("1", AppHost.query("SELECT show_cnt FROM licen_prob WHERE prob_id = 1001"));
    }

    @Test
    public void navigationSheetAndKeptPosition() throws Exception {
        Activity a = openMenu(AppHost.startApp(), "0");
        tap(a, "이전");
        assertEquals("첫번째 문항입니다.", ShadowToast.getTextOfLatestToast());
        tap(a, "다음");
        assertEquals("2", text(a, R.id.txtProbNo));

        click(a.getWindow().getDecorView(), R.id.btnSheet);
        View sheet = window(R.id.divSheet);
        // Two problems seen out of 80 is 2.5%, shown as 2%.
        assertEquals("진행률 : 2% (2 / 80)", text(sheet, R.id.txtHeader));
        tap(sheet, "80");
        assertNull(window(R.id.divSheet));
        assertEquals("80", text(a, R.id.txtProbNo));
        tap(a, "다음");
        assertEquals("마지막 문항입니다.", ShadowToast.getTextOfLatestToast());

        // reopened: the round shows its seen count and resumes at the last item shown
        Activity b = AppHost.launch(a.getIntent());
        // Three problems were seen (1, 2 and 80), and the screen resumes at 80.
        assertEquals("모의고사 1회   (3/80)", ((Spinner) b.findViewById(R.id.spnTime)).getSelectedItem());
        assertEquals("80", text(b, R.id.txtProbNo));
    }

    @Test
    public void solveModeScoresPicksAndMovesOn() throws Exception {
        Activity a = openMenu(AppHost.startApp(), "0");
        click(a.getWindow().getDecorView(), R.id.btnMode);
        assertEquals("풀기모드", text(a, R.id.btnMode));
        jump(a, 25); // answers 3,5
        assertEquals(R.drawable.blank, background(a, R.id.divExam03));
        // Problem 25 needs two picks: the first only marks its box, and the O/X window appears
        // after the second, with the dingdongdang sound and an automatic move to 26.
        click(a.getWindow().getDecorView(), R.id.txtExam03);
        assertEquals(R.drawable.bg_box_correct, background(a, R.id.divExam03));
        assertNull(window(R.id.imgOX));
        click(a.getWindow().getDecorView(), R.id.txtNo05);
        assertEquals(R.drawable.img_o, image(window(R.id.imgOX), R.id.imgOX));
        assertTrue(started(R.raw.dingdongdang));
        assertTrue(AppHost.idleUntil(() -> window(R.id.imgOX) == null, 5000));
        assertEquals("26", text(a, R.id.txtProbNo));

        // A wrong answer shows X, plays ding, stays on 26 and clears the picks.
        answer(a, false);
        assertEquals(R.drawable.img_x, image(window(R.id.imgOX), R.id.imgOX));
        assertTrue(started(R.raw.ding));
        assertTrue(AppHost.idleUntil(() -> window(R.id.imgOX) == null, 5000));
        assertEquals("26", text(a, R.id.txtProbNo));
        assertEquals(R.drawable.blank, background(a, R.id.divExam01));

        jump(a, 80);
        answer(a, true);
        assertTrue(AppHost.idleUntil(() -> window(R.id.imgOX) == null, 5000));
        // Answering the last problem ends with a completion toast.
        assertEquals("수고하셨습니다.", ShadowToast.getTextOfLatestToast());

        // auto-next off: the result waits for OK; the reopened screen keeps solve mode
        RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE)
                .edit().putBoolean("auto_next", false).commit();
        Activity b = AppHost.launch(a.getIntent());
        assertEquals("풀기모드", text(b, R.id.btnMode));
        tap(b, "이전");
        answer(b, true); // no. 79: answers 2,3
        View ox = window(R.id.imgOX);
        assertEquals(R.drawable.img_o, image(ox, R.id.imgOX));
        // The condition never holds, so this just waits two seconds; the O/X window must still be
        // open after that.
        AppHost.idleUntil(() -> false, 2000);
        assertNotNull(window(R.id.imgOX));
        click(ox, R.id.btnOk);
        assertEquals("80", text(b, R.id.txtProbNo));
    }

    @Test
    public void bookmarkTextSizeAndReport() throws Exception {
        Activity a = openMenu(AppHost.startApp(), "0");
        View root = a.getWindow().getDecorView();
        click(root, R.id.btnMark);
        assertEquals(R.drawable.ic_bookmark_on, image(root, R.id.btnMark));
        // Turning the bookmark on stores Y with a bookmark_dt; turning it off clears bookmark.
        assertEquals("Y", AppHost.query("SELECT bookmark FROM licen_prob WHERE prob_id = 1001 AND bookmark_dt IS NOT NULL"));
        click(root, R.id.btnMark);
        assertEquals(R.drawable.ic_bookmark_off, image(root, R.id.btnMark));
        assertEquals("", AppHost.query("SELECT bookmark FROM licen_prob WHERE prob_id = 1001"));

        // Sizes are compared in pixels via scaledDensity: ten plus presses stop at 25sp and
        // fifteen minus presses stop at 12sp, more presses than either limit needs.
        float sp = a.getResources().getDisplayMetrics().scaledDensity;
        for (int i = 0; i < 10; i++) click(root, R.id.btnPlus);
        assertEquals(25 * sp, ((TextView) a.findViewById(R.id.txtQuestion)).getTextSize(), 0.01);
        for (int i = 0; i < 15; i++) tap(a, "가-");
        assertEquals(12 * sp, ((TextView) a.findViewById(R.id.txtExam01)).getTextSize(), 0.01);

        tap(a, "신고");
        Dialog report = ShadowDialog.getLatestDialog();
        View form = report.getWindow().getDecorView();
        assertEquals("모의고사 1회 - 1번 문항", text(form, R.id.txtProblem));
        // An empty memo is refused with a toast and the dialog stays open; a memo containing & and
        // = must reach reg_report.php as typed, at the end of the logged request.
        click(form, R.id.btnOk);
        assertEquals("내용이 없습니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(report.isShowing());
        ((EditText) form.findViewById(R.id.edtMemo)).setText("보기 오타 & 해설=틀림");
        click(form, R.id.btnOk);
        assertTrue(AppHost.idleUntil(() -> !report.isShowing(), 10000));
        assertEquals("등록되었습니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(BackendServer.requests().stream().anyMatch(l -> l.startsWith("reg_report.php lcd=C00&pid=1001&sid=")
                && l.endsWith("&memo=보기 오타 & 해설=틀림")));
    }
}
