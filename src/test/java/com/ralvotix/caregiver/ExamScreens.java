/*
 * Base for the mock-test, result and history tests. Each test starts on home with BackendServer
 * reset and a readable handle on the app's database. openMenu clicks a home menu by tag, catches
 * the intent it starts and builds that screen; every screen built through open is paused, stopped
 * and destroyed after the test. answer and takeTest find the problem on screen by its question
 * text in licen_prob and pick choices by their text. tests, column and posted read back what was
 * stored or sent.
 */
package com.ralvotix.caregiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.IntPredicate;

import backend.BackendServer;
import license.LicenseDbHelper;

/** Shared steps of the mock-test, result and history tests: home, the menus, answering, submitting. */
abstract class ExamScreens {
    /**
     * Choice views in on-screen order; shown and answer pair index i with the i-th displayed
     * choice.
     */
    static final int[] EXAMS = {R.id.txtExam01, R.id.txtExam02, R.id.txtExam03, R.id.txtExam04, R.id.txtExam05};
    MainActivity main;
    /**
     * The intent caught by the last openMenu call, kept so tests can inspect or reuse it.
     */
    Intent menuIntent;
    SQLiteDatabase db;
    /**
     * Controllers built by open, torn down in closeScreens so no screen outlives its test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void startApp() throws Exception {
        AppHost.prepare();
        BackendServer.resetState();
        main = (MainActivity) AppHost.startApp();
        db = new LicenseDbHelper(main).getReadableDatabase();
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
    }

    static void idle() {
        // Runs everything queued on the main looper, so work posted by a click finishes before the
        // next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View root(Object where) {
        return where instanceof Activity ? ((Activity) where).getWindow().getDecorView() : (View) where;
    }

    /** The view in the activity (or view) given that shows this text. */
    static View withText(Object where, String text) {
        View v = root(where);
        // Searches depth-first in child order, so the first matching TextView wins; returns null
        // when none matches.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Clicks the view showing this text (a layout button). */
    static void click(Object where, String text) {
        View v = withText(where, text);
        assertNotNull(text, v);
        v.performClick();
        idle();
    }

    static String text(Object where, int id) {
        return ((TextView) root(where).findViewById(id)).getText().toString();
    }

    /** The drawable resource a view shows (an ImageView's image, else its background). */
    static int drawable(View v) {
        return shadowOf(v instanceof ImageView ? ((ImageView) v).getDrawable() : v.getBackground()).getCreatedFromResId();
    }

    static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static void confirm(boolean ok) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(ok ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
    }

    /** The intent opens the result screen of this test. */
    static void assertOpensResult(Intent i, String testDt, String tot, String scaled) {
        assertEquals(ResultActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(List.of(testDt, tot, scaled), List.of(i.getStringExtra("test_dt"),
                i.getStringExtra("tot_score"), i.getStringExtra("scaled_score")));
    }

    <T extends Activity> T open(Intent intent, Class<T> cls) {
        // setup takes the screen through create, start and resume before the test touches it.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        opened.add(c);
        return c.get();
    }

    /** Opens a home menu (tag 3 mock test, tag 4 test history) as MainActivity starts it. */
    <T extends Activity> T openMenu(String tag, Class<T> cls) {
        // The tag is searched from the content view, and the click must start an activity within
        // 5000 ms or the assert fails.
        main.findViewById(android.R.id.content).findViewWithTag(tag).performClick();
        menuIntent = AppHost.nextStarted(5000);
        assertNotNull(menuIntent);
        return open(menuIntent, cls);
    }

    /** The problem on screen: correct, exam_01..05, type_id, prob_id, then the choices as shown. */
    String[] shown(Activity a) {
        // Looks the problem up by its shown question text, so the first licen_prob row with that
        // exact text is used.
        try (Cursor c = db.rawQuery("SELECT correct, exam_01, exam_02, exam_03, exam_04, exam_05, type_id, prob_id"
                + " FROM licen_prob WHERE question = ?", new String[]{text(a, R.id.txtQuestion)})) {
            c.moveToFirst();
            String[] row = new String[13];
            // Columns 0 to 7 fill row[0..7] in select order, so exam_0n lands at row[n];
            // row[8..12] hold the five choice texts as displayed.
            for (int i = 0; i < 8; i++) row[i] = c.getString(i);
            for (int i = 0; i < 5; i++) row[8 + i] = text(a, EXAMS[i]);
            return row;
        }
    }

    /** Picks the right choices, or as many wrong ones as the problem has answers. */
    void answer(Activity a, boolean right) {
        String[] p = shown(a);
        List<String> answers = new ArrayList<>();
        // correct holds 1-based choice numbers. For example, "2,4" adds row[2] and row[4], the
        // texts of exam_02 and exam_04, so choices are matched by text even when the screen shows
        // them in another order.
        for (String n : p[0].split(",")) answers.add(p[Integer.parseInt(n)]);
        int need = answers.size();
        for (int id : EXAMS) {
            TextView choice = a.findViewById(id);
            // When right is true, the views whose text is an answer are clicked. Otherwise the
            // first views whose text is not an answer are clicked, until as many are picked as
            // there are answers, e.g. two wrong picks for "2,4".
            if (need > 0 && answers.contains(choice.getText().toString()) == right) {
                choice.performClick();
                need--;
            }
        }
        idle();
    }

    /** Answers all 80 questions (right where the number passes), then submits after the confirm. */
    List<String[]> takeTest(TestActivity t, IntPredicate right) {
        List<String[]> shown = new ArrayList<>();
        for (int no = 1; no <= 80; no++) {
            // Each problem is recorded before it is answered, so list index no - 1 holds problem
            // no as it was shown.
            shown.add(shown(t));
            answer(t, right.test(no));
            if (no < 80) click(t, "다음");
        }
        click(t, "제출");
        confirm(true);
        return shown;
    }

    /** Waits for the clock's second to change, so the next test gets a test_dt of its own. */
    static void nextSecond() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String now = f.format(new Date());
        // test_dt is formatted to the second, so two tests in one second would share it; this
        // waits up to 2000 ms for the formatted time to change.
        AppHost.idleUntil(() -> !f.format(new Date()).equals(now), 2000);
    }

    /** The stored tests, newest first, as tot_score|scaled_score|pass_yn. */
    List<String> tests() {
        return column("SELECT tot_score || '|' || scaled_score || '|' || pass_yn FROM licen_test ORDER BY test_dt DESC");
    }

    List<String> column(String sql, String... args) {
        List<String> out = new ArrayList<>();
        // Only the first column of each row is kept; args bind the ? marks in order.
        try (Cursor c = db.rawQuery(sql, args)) {
            while (c.moveToNext()) out.add(c.getString(0));
        }
        return out;
    }

    /** Waits until the backend replacement has received such a request. */
    static boolean posted(String name, String part) {
        // A request line begins with the endpoint name and a space, so a name that is only a
        // prefix of another endpoint does not match. The check polls for up to 5000 ms.
        return AppHost.idleUntil(() -> BackendServer.requests().stream()
                .anyMatch(l -> l.startsWith(name + " ") && l.contains(part)), 5000);
    }
}
