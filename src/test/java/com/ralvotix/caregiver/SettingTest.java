/*
 * Drives the settings screen under Robolectric: it is opened from the home screen's labelled
 * button, and the tests then check what it shows and stores and how the stored switches change
 * other screens. The first test turns both switches off, checks that the change lands in the
 * "data" preferences, reads the credits dialog and the privacy link, then answers a past problem
 * correctly to prove that no sound plays and the result popup waits for its OK button. The second
 * test checks that both reset buttons ask first with a dialog naming the licence, and that a
 * negative answer changes nothing. On confirm they clear bookmarks or seen counts, and the
 * matching position keys, only for licence C00, while the rows and keys of F01 stay. The helpers
 * click views by exact text and read or answer the newest AlertDialog, so each step must come
 * right after the action that shows the dialog it reads.
 */
package com.ralvotix.caregiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.license.AppSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Job 9: SettingActivity opened from home as MainActivity asks for it. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {
    @Before
    public void setUp() {
        AppHost.prepare();
    }

    /**
     * Clicks the home view whose text is exactly the settings label and takes the next intent the
     * app started, waiting up to the 1000 limit. It asserts that this intent targets
     * SettingActivity, then launches it, so callers get the live settings activity rather than
     * just the intent.
     */
    private static Activity openSettings(MainActivity main) throws Exception {
        click(main, "설정");
        Intent intent = AppHost.nextStarted(1000);
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        return AppHost.launch(intent);
    }

    /** Clicks the view whose text is exactly this. */
    private static void click(Activity a, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the given string, ignoring
        // case, so the loop below keeps only exact matches; without it, a longer label that
        // contains the searched one would be clicked too.
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Every match is cast to TextView, so only text views are expected here; every exact match
        // is clicked, not just the first.
        for (View v : found) if (((TextView) v).getText().toString().equals(text)) v.performClick();
    }

    /**
     * Reads the newest AlertDialog Robolectric recorded, so it must be called right after the step
     * that shows the dialog; called later, it would read whatever dialog came last.
     */
    private static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Clicks one of the DialogInterface.BUTTON_* buttons of the newest dialog, then idles the main
     * looper so that work posted by the click, such as the reset and its follow-up message dialog,
     * has run before the caller checks the database or reads the next message.
     */
    private static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void switchesAreStoredAndHonouredAndInfoShows() throws Exception {
        MainActivity main = (MainActivity) AppHost.startApp();
        Activity settings = openSettings(main);
        assertEquals("1.0.7", ((TextView) settings.findViewById(R.id.txtVersion)).getText().toString());
        Switch sound = settings.findViewById(R.id.swSound), autoNext = settings.findViewById(R.id.swAutoNext);
        // Both switches start on, so a single performClick on each turns it off.
        assertTrue(sound.isChecked() && autoNext.isChecked());
        sound.performClick();
        autoNext.performClick();
        SharedPreferences prefs = settings.getSharedPreferences("data", 0);
        // Both keys are read with a default of true, so a key that was never written also fails
        // this check; it passes only when both false values were stored as soon as the switches
        // were clicked.
        assertFalse(prefs.getBoolean("sound_effect", true) || prefs.getBoolean("auto_next", true));
        click(settings, "저작권");
        assertEquals("이미지 출처\n - freepik", message());
        click(settings, "개인정보 처리방침");
        Intent privacy = AppHost.nextStarted(1000);
        // The privacy label starts an ACTION_VIEW intent for a web page instead of a screen of
        // this app.
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("https://app.example/policy/privacy.html", privacy.getDataString());

        // solve the current past problem right: no sound, and the O popup waits for its OK button
        List<MediaPlayer> players = new ArrayList<>();
        // Collects every MediaPlayer created from here on, so the test can count the players the
        // problem screen builds and check their state.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        click(main, "기출문제");
        Activity problem = AppHost.launch(AppHost.nextStarted(1000));
        int[] numbers = {R.id.txtNo01, R.id.txtNo02, R.id.txtNo03, R.id.txtNo04, R.id.txtNo05};
        List<Integer> right = new ArrayList<>(); // answer mode marks the right choices
        for (int id : numbers)
            if (((TextView) problem.findViewById(id)).getCurrentTextColor() == AppSettings.darkBlueColor) right.add(id);
        problem.findViewById(R.id.btnMode).performClick();
        for (int id : right) problem.findViewById(id).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Two players exist and both stay PREPARED, never STARTED: with sound_effect false they
        // are set up but not played.
        assertEquals(2, players.size());
        for (MediaPlayer player : players) assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(player).getState());
        View ok = popup.getContentView().findViewById(R.id.btnOk);
        // The visible OK button is how the popup is meant to close while auto_next is off.
        assertEquals(View.VISIBLE, ok.getVisibility());
        // The condition is always false, so idleUntil runs for its whole limit; the popup still
        // showing afterwards proves the stored auto_next value was honoured.
        AppHost.idleUntil(() -> false, 1800); // auto-next would close it after 1.4 s
        assertTrue(popup.isShowing());
        ok.performClick();
        assertFalse(popup.isShowing());
        // OK moves to the next problem: number 2, so problem 1 was the one answered.
        assertEquals("2", ((TextView) problem.findViewById(R.id.txtProbNo)).getText().toString());
    }

    @Test
    public void resetsAskFirstThenClearOnlyThisLicence() throws Exception {
        MainActivity main = (MainActivity) AppHost.startApp();
        // Gives C00 three bookmarked problems (prob_no 1 to 3) seen twice each, 3 bookmarks and 6
        // views, and adds one F01 row bookmarked once and seen 5 times; these are the totals the
        // queries below expect before any reset.
        AppHost.execute("UPDATE licen_prob SET bookmark = 'Y', show_cnt = 2 WHERE license_cd = 'C00' AND prob_no <= 3");
        AppHost.execute("INSERT INTO licen_prob (license_cd, prob_id, time_no, bookmark, show_cnt) VALUES ('F01', 1001, 1, 'Y', 5)");
        SharedPreferences prefs = main.getSharedPreferences("data", 0);
        // Position keys for both licences; after each reset only the F01 keys may remain. commit()
        // writes them synchronously, before the settings screen opens.
        prefs.edit().putInt("idx_bmarkC00", 2).putInt("idx_bmarkF01", 1).putString("time_noC00", "1")
                .putInt("prob_noC001", 5).putString("time_noF01", "1").putInt("prob_noF011", 7).commit();
        // Each query returns one line with, for each licence_cd in order, the code followed by its
        // total; for example, C00 with 3 bookmarked rows and F01 with 1 gives C003,F011.
        String bookmarks = "SELECT group_concat(n) FROM (SELECT license_cd || sum(bookmark = 'Y') n FROM licen_prob GROUP BY license_cd ORDER BY 1)";
        String seen = "SELECT group_concat(n) FROM (SELECT license_cd || sum(show_cnt) n FROM licen_prob GROUP BY license_cd ORDER BY 1)";
        Activity settings = openSettings(main);

        click(settings, "즐겨찾기 초기화");
        // The confirm message names the licence in brackets; the negative button must leave both
        // counts as they were.
        assertEquals("[요양보호사]\n즐겨찾기를 초기화 하시겠습니까?", message());
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("C003,F011", AppHost.query(bookmarks));
        click(settings, "즐겨찾기 초기화");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("즐겨찾기가 초기화 되었습니다.", message());
        // After the positive answer only C00 drops to 0; the F01 bookmark stays.
        assertEquals("C000,F011", AppHost.query(bookmarks));
        // Among keys starting with idx_bmark only the F01 one is left, so the reset also removed
        // idx_bmarkC00.
        assertEquals("[idx_bmarkF01]", keys(prefs, "idx_bmark"));

        click(settings, "기출문제 학습정보 초기화");
        assertEquals("[요양보호사]\n기출문제 학습정보를 초기화 하시겠습니까?", message());
        // The seen totals are checked before confirming, so the later C000 can only come from this
        // reset, with F015 untouched.
        assertEquals("C006,F015", AppHost.query(seen));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("기출문제 학습정보가 초기화 되었습니다.", message());
        assertEquals("C000,F015", AppHost.query(seen));
        // The alternation removes time_noC00 and prob_noC001 together, while the F01 pair stays.
        assertEquals("[prob_noF011, time_noF01]", keys(prefs, "prob_no|time_no"));
    }

    /**
     * Builds the regex "(prefix).*", so prefix may be an alternation: "prob_no|time_no" becomes
     * "(prob_no|time_no).*". matches() must match the whole key, and the trailing .* makes this a
     * starts-with test. Sorting gives a stable string, since getAll() promises no order; for
     * example, [prob_noF011, time_noF01].
     */
    private static String keys(SharedPreferences prefs, String prefix) {
        List<String> keys = new ArrayList<>();
        for (String key : prefs.getAll().keySet()) if (key.matches("(" + prefix + ").*")) keys.add(key);
        Collections.sort(keys);
        return keys.toString();
    }
}
