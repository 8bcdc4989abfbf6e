/*
 * End-to-end checks of the app's ads. Each test starts the app through AppHost against the
 * in-process BackendServer and opens screens by tapping tagged menu views. It then verifies both
 * the views placed in ad slots and the requests the backend logged. setUp resets the backend and
 * the ad classes' static state. stopTimers tears down the last built screen, pauses main and
 * restores the interval sequences, because static fields survive between tests. Helpers find views
 * by predicate, poll with AppHost.idleUntil and count get_adinfo.php requests by query fragment.
 */
package com.ralvotix.caregiver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.ralvotix.ad.AdActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Predicate;
import java.util.stream.Stream;

import ads.FooterAd;
import ads.MediumAd;
import ads.PopupAd;
import ads.RewardAd;
import app.license.AppSettings;
import backend.BackendServer;
import com.google.android.gms.ads.AdView;

/** Job 17: the ad slots, the popup ad after a return home, the reward flow and image-ad taps. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * The link prefix for image ads, to which the ad id is appended, for example C1.
     */
    private static final String AD_PAGE = "https://server.example/app_caregiver/ad.php?id=";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Activity main;
    private ActivityController<?> screen;
    /**
     * Saved in setUp so that tests which shorten the intervals can be undone in stopTimers.
     */
    private String footerIntervals, mediumIntervals;

    @Before
    public void setUp() {
        AppHost.prepare();
        BackendServer.resetState();
        // The static rotation indices are reset so that an earlier test's position does not carry
        // over.
        FooterAd.mediaIndex = -1;
        PopupAd.mediaIndex = -1;
        RewardAd.mediaIndex = -1;
        footerIntervals = FooterAd.intervalSequence;
        mediumIntervals = MediumAd.intervalSequence;
    }

    @After
    public void stopTimers() {
        // ad timers are real threads: stop them (home is only paused, never destroyed)
        if (screen != null) screen.pause().stop().destroy();
        if (main != null) InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        FooterAd.intervalSequence = footerIntervals;
        MediumAd.intervalSequence = mediumIntervals;
    }

    @Test
    public void screensShowServerAdsAndHomeOpensPopupAd() throws Exception {
        // startApp follows the intro chain up to MainActivity, by which point get_pgminfo.php has
        // been answered.
        main = AppHost.startApp();
        // get_pgminfo.php's rotations and popup interval reach the ad classes
        assertEquals("4,7", FooterAd.mediaSequence);
        assertEquals("30,20", FooterAd.intervalSequence);
        assertEquals("7,4", MediumAd.mediaSequence);
        assertEquals("20,30", MediumAd.intervalSequence);
        // 180000 ms is the popup-ad interval that later tests measure against.
        assertEquals(180000, AppSettings.intervalMillis);
        assertTrue(slot(main, R.id.footer) instanceof AdView);
        // Tag "0" opens ProblemActivity. openMenu only returns the intent, so the test builds the
        // activity itself.
        Intent toProblem = openMenu("0");
        Activity p = (screen = Robolectric.buildActivity(ProblemActivity.class, toProblem).setup()).get();
        // footer at step 1 (image B), medium at its step 0 (image M), the button ad (image C)
        assertTrue(AppHost.idleUntil(() -> glided(slot(p, R.id.footer)) && glided(slot(p, R.id.ad_medium))
                && glided(p.findViewById(R.id.btnAdv)), 15000));
        for (String type : new String[]{"B", "M", "C"})
            assertTrue(sent("get_adinfo.php", "ad_type=" + type + "&menu=Problem"));
        // The button-ad tap logs through log_adself.php and then starts a view of AD_PAGE plus the
        // id.
        p.findViewById(R.id.btnAdv).performClick();
        assertTrue(sent("log_adself.php", "ad_id=C1&menu=Problem"));
        assertEquals(AD_PAGE + "C1", AppHost.nextStarted(0).getDataString());

        // Back finishes ProblemActivity, and its result is handed to main with receiveResult.
        p.onBackPressed();
        shadowOf(main).receiveResult(toProblem, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        // Returning home starts the popup ad: AdActivity with image I1 for menu Main.
        Intent ad = AppHost.nextStarted(10000);
        assertEquals(AdActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals("I1", ad.getStringExtra("ad_id"));
        assertEquals("Main", ad.getStringExtra("menu"));
    }

    @Test
    public void popupAdWaitsForItsIntervalAndAdScreenButtons() throws Exception {
        main = AppHost.startApp();
        SharedPreferences data = main.getSharedPreferences("data", 0);
        // Tag "4" opens another menu screen. Only the return from it matters here.
        Intent toHistory = openMenu("4");
        // 170000 ms since the last ad is under the 180000 ms interval, so the return must start
        // nothing.
        data.edit().putLong("last_adtime", System.currentTimeMillis() - 170000).commit();
        shadowOf(main).receiveResult(toHistory, Activity.RESULT_OK, toHistory);
        assertNull(AppHost.nextStarted(1000));
        // 190000 ms exceeds the interval, so this return opens the popup ad.
        data.edit().putLong("last_adtime", System.currentTimeMillis() - 190000).commit();
        shadowOf(main).receiveResult(toHistory, Activity.RESULT_OK, toHistory);
        Intent toAd = AppHost.nextStarted(10000);
        Activity ad = (screen = Robolectric.buildActivity(AdActivity.class, toAd).setup()).get();
        // Showing AdActivity stores a fresh last_adtime, within 10 s of now.
        assertTrue(System.currentTimeMillis() - data.getLong("last_adtime", 0) < 10000);
        ad.findViewById(R.id.imgAd).performClick();
        assertTrue(sent("log_adself.php", "ad_id=I1&menu=Main"));
        assertEquals(AD_PAGE + "I1", AppHost.nextStarted(0).getDataString());
        // A tap on an image that has a link logs it, opens the page and finishes the ad screen.
        assertTrue(ad.isFinishing());
        // This screen is torn down before screen is reassigned, because stopTimers destroys only
        // the last one.
        screen.pause().stop().destroy();

        // without a link the image does nothing; the close button closes
        Activity plain = (screen = Robolectric.buildActivity(AdActivity.class,
                new Intent(toAd).putExtra("link_url", "")).setup()).get();
        plain.findViewById(R.id.imgAd).performClick();
        assertNull(AppHost.nextStarted(0));
        assertFalse(plain.isFinishing());
        // The close button is the first Button in the decor tree.
        find(plain.getWindow().getDecorView(), v -> v instanceof Button).performClick();
        assertTrue(plain.isFinishing());
    }

    @Test
    public void slotsRotateOnTheirIntervalsAndOnATap() throws Exception {
        main = AppHost.startApp();
        // the server's rotations, with intervals shortened: image steps 4 s, banner steps 1 s
        FooterAd.intervalSequence = "1,4";
        // Both intervals are set before the screen is built, and stopTimers restores them.
        MediumAd.intervalSequence = "4,1";
        Activity p = (screen = Robolectric.buildActivity(ProblemActivity.class, openMenu("0")).setup()).get();
        ViewGroup footer = p.findViewById(R.id.footer);
        assertTrue(AppHost.idleUntil(() -> glided(slot(p, R.id.footer)) && glided(slot(p, R.id.ad_medium)), 3000));
        // a tap on the medium image logs it, opens its link and moves that slot on at once
        slot(p, R.id.ad_medium).performClick();
        assertTrue(sent("log_adself.php", "ad_id=M1&menu=Problem"));
        assertEquals(AD_PAGE + "M1", AppHost.nextStarted(0).getDataString());
        // Right after the tap the medium slot holds an AdView banner, while the footer still shows
        // its image.
        assertTrue(slot(p, R.id.ad_medium) instanceof AdView);
        assertTrue(glided(slot(p, R.id.footer)));
        // each slot times out after its own step's interval and wraps around, one view at a time
        assertTrue(AppHost.idleUntil(() -> glided(slot(p, R.id.ad_medium)), 3000));
        // The footer has fetched B only once so far, because its image step lasts 4 s.
        assertEquals(1, count("ad_type=B&menu=Problem"));
        // The footer then moves to its banner, and 1 s later back to an image, which fetches B a
        // second time.
        assertTrue(AppHost.idleUntil(() -> slot(p, R.id.footer) instanceof AdView, 5000));
        assertTrue(AppHost.idleUntil(() -> glided(slot(p, R.id.footer)), 5000));
        assertEquals(2, count("ad_type=B&menu=Problem"));
        // The footer replaces its child rather than adding one, so a single view remains.
        assertEquals(1, footer.getChildCount());
    }

    @Test
    public void rewardPopupLeadsToImageAdElseToRewardedAd() throws Exception {
        main = AppHost.startApp();
        SharedPreferences data = main.getSharedPreferences("data", 0);
        int points = data.getInt("my_point", 0);
        // With image ads available, the reward opens AdActivity and leaves the points unchanged.
        Intent ad = reward();
        assertEquals(AdActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals("I1", ad.getStringExtra("ad_id"));
        assertEquals(points, data.getInt("my_point", 0));

        // right after an ad the reward waits for the popup-ad interval: nothing is asked
        data.edit().putLong("last_adtime", System.currentTimeMillis()).commit();
        tapReward();
        // idleUntil gives up after 1 s, which proves that no second type-I request was sent.
        // last_adtime is then cleared so the next reward asks again.
        assertFalse(AppHost.idleUntil(() -> count("ad_type=I") > 1, 1000));
        data.edit().putLong("last_adtime", 0).commit();

        // Rewriting the type in ads.txt leaves the server without a type-I ad. The finally block
        // restarts the backend on the original data.
        restartWithAds("ad_type=I", "ad_type=-"); // the server has no image ad of type I
        try {
            // the popup ad falls back to the interstitial stand-in, which has no fill: nothing opens
            Intent toHistory = openMenu("4");
            shadowOf(main).receiveResult(toHistory, Activity.RESULT_OK, toHistory);
            // One request from the first reward plus this popup's request gives 2.
            assertTrue(AppHost.idleUntil(() -> count("ad_type=I") == 2, 5000));
            assertNull(AppHost.nextStarted(1000));
            // the reward falls back to the rewarded stand-in: 50 points with the dialog
            assertNull(reward());
            assertEquals(points + 50, data.getInt("my_point", 0));
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals("지급 완료", ((TextView) dialog.findViewById(R.id.txtMemo)).getText().toString());
            assertEquals("+50 Point", ((TextView) dialog.findViewById(R.id.txtPoint)).getText().toString());
        } finally {
            BackendServer.restart(BackendServer.dataDir);
        }
    }

    @Test
    public void buttonAdRefreshesAndMediumAdStopsAndRemovesItsBanner() throws Exception {
        main = AppHost.startApp();
        MediumAd.intervalSequence = "4,1";
        restartWithAds("refresh_sec=20", "refresh_sec=1"); // the button ads ask to come back each second
        try {
            Activity p = (screen = Robolectric.buildActivity(ProblemActivity.class, openMenu("0")).setup()).get();
            assertTrue(AppHost.idleUntil(() -> glided(slot(p, R.id.ad_medium)), 3000));
            slot(p, R.id.ad_medium).performClick(); // on to the banner, whose step lasts a second
            View banner = slot(p, R.id.ad_medium);
            assertTrue(banner instanceof AdView);
            // mediumAd is private, so it is read by reflection to call requestMedia and
            // stopAndRemove directly.
            Field field = ProblemActivity.class.getDeclaredField("mediumAd");
            field.setAccessible(true);
            MediumAd medium = (MediumAd) field.get(p);
            // After requestMedia(-1) and 2 s of idling, longer than the banner's 1 s step, the
            // same banner view must still be in the slot.
            medium.requestMedia(-1);
            AppHost.idleUntil(() -> false, 2000);
            assertSame(banner, slot(p, R.id.ad_medium));
            // stopAndRemove must leave the medium container empty.
            medium.stopAndRemove();
            assertEquals(0, ((ViewGroup) p.findViewById(R.id.ad_medium)).getChildCount());
            // The button ad keeps refreshing on its 1 s interval, so at least two type-C requests
            // are sent within 3 s.
            assertTrue(AppHost.idleUntil(() -> count("ad_type=C") >= 2, 3000));
        } finally {
            BackendServer.restart(BackendServer.dataDir);
        }
    }

    @Test
    public void adRepliesAfterTheScreenClosedAreDropped() throws Exception {
        main = AppHost.startApp();
        // The screen is created and destroyed before any idling, so every ad reply arrives after
        // it has gone.
        Robolectric.buildActivity(ProblemActivity.class, openMenu("0")).create().destroy(); // before any reply
        assertTrue(AppHost.idleUntil(() -> count("ad_type=C&menu=Problem") == 1 && count("ad_type=M&menu=Problem") == 1, 5000));
        // There is no assertion: the test passes if the late replies are handled without throwing.
        AppHost.idleUntil(() -> false, 1000); // the replies reach the closed screen's ads
    }

    /** Restarts the backend with a copy of its data whose ads.txt has the text replaced. */
    private void restartWithAds(String text, String replacement) throws Exception {
        // Files.walk visits depth-first with each directory before its contents, so directories
        // exist before their files are copied. The root relativizes to an empty path, which
        // resolves to copy itself, and the exists check skips it.
        Path copy = tmp.newFolder().toPath();
        try (Stream<Path> files = Files.walk(BackendServer.dataDir)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                Path to = copy.resolve(BackendServer.dataDir.relativize(f).toString());
                if (!Files.exists(to)) Files.copy(f, to);
            }
        }
        // Only ads.txt is rewritten, and every occurrence of text is replaced.
        Files.writeString(copy.resolve("ads.txt"), Files.readString(copy.resolve("ads.txt")).replace(text, replacement));
        BackendServer.restart(copy);
    }

    /** Menu tag 5 opens the reward popup; its OK button asks for the reward ad. */
    private void tapReward() {
        // The reward entry is the first view tagged "5" in the decor tree.
        find(main.getWindow().getDecorView(), v -> "5".equals(v.getTag())).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.btnOk).performClick();
        // Tapping OK must close the popup.
        assertFalse(popup.isShowing());
    }

    /** Taps the reward and returns the activity the reward ad flow starts, or null. */
    private Intent reward() {
        long before = count("ad_type=I");
        tapReward();
        // This waits until a new type-I request shows that the reward asked the server, then waits
        // up to 1 s for a started activity.
        assertTrue(AppHost.idleUntil(() -> count("ad_type=I") > before, 5000));
        return AppHost.nextStarted(1000);
    }

    private Intent openMenu(String tag) {
        // Only views without an id match, so views with an id that share the tag are skipped.
        // getNextStartedActivity consumes the intent, so later nextStarted calls do not see it.
        find(main.getWindow().getDecorView(), v -> tag.equals(v.getTag()) && v.getId() == View.NO_ID).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private static View slot(Activity a, int id) {
        // Each slot container shows its current ad as child 0.
        return ((ViewGroup) a.findViewById(id)).getChildAt(0);
    }

    private static boolean glided(View v) {
        // Only a drawable set by Glide counts, so an ImageView that is still empty fails.
        return v instanceof ImageView && ((ImageView) v).getDrawable() instanceof GlideBitmapDrawable;
    }

    private static boolean sent(String name, String part) {
        // Polls for up to 5 s. Each logged request starts with the script name followed by a
        // space.
        return AppHost.idleUntil(() -> BackendServer.requests().stream()
                .anyMatch(r -> r.startsWith(name + " ") && r.contains(part)), 5000);
    }

    private static long count(String part) {
        // Counts immediately without waiting, and only get_adinfo.php entries.
        return BackendServer.requests().stream().filter(r -> r.startsWith("get_adinfo.php ") && r.contains(part)).count();
    }

    private static View find(View v, Predicate<View> match) {
        // A depth-first, pre-order search that returns the first match, or null.
        if (match.test(v)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), match);
                if (found != null) return found;
            }
        return null;
    }
}
