/*
 * Checks what back on home leads to. When BackendServer has an exit ad, home opens an ad screen
 * for a result, and its buttons either keep home or finish it. When the ad request fails, the exit
 * dialog appears with share, review, cancel and ok buttons. exitAd and exitDialog each press back
 * and wait for the new screen or dialog; close passes the ad screen's result back to home by hand.
 */
package com.ralvotix.caregiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import com.ralvotix.ad.AdExitActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import app.license.ExitDialog;
import backend.BackendServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

/**
 * Job 10: back on home. Closing the app posts the points in MainActivity.onDestroy, which ends
 * the process (System.exit), so that part is left untested.
 */
@RunWith(RobolectricTestRunner.class)
public class ExitTest {
    @Before
    public void setUp() {
        AppHost.prepare();
    }

    /** Presses back on home and returns the exit ad screen it opens, given the intent and code. */
    private static Activity exitAd(MainActivity main) throws Exception {
        main.onBackPressed();
        // peek leaves the started entry in place so the next line can take it.
        assertTrue(AppHost.idleUntil(() -> shadowOf(main).peekNextStartedActivityForResult() != null, 10000));
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(9, started.requestCode);
        assertEquals(AdExitActivity.class.getName(), started.intent.getComponent().getClassName());
        return AppHost.launch(started.intent);
    }

    /** Hands the exit ad screen's result back to home, as the system does when it closes. */
    private static void close(MainActivity main, Activity ad, int button) {
        ad.findViewById(button).performClick();
        assertTrue(ad.isFinishing());
        // Robolectric does not deliver results between activities on its own, so the ad screen's
        // code and data are handed to home along with its original intent.
        shadowOf(main).receiveResult(ad.getIntent(), shadowOf(ad).getResultCode(), shadowOf(ad).getResultIntent());
    }

    @Test
    public void exitAdFromTheBackendOpensAndDecides() throws Exception {
        MainActivity main = MenuTest.start(0);
        Activity ad = exitAd(main);
        assertTrue(BackendServer.requests().stream().anyMatch(l -> l.startsWith("get_adinfo.php ") && l.contains("ad_type=X&menu=Exit")));
        assertEquals("X1", ad.getIntent().getStringExtra("ad_id"));
        assertTrue(ad.getIntent().getStringExtra("img_url").endsWith("/img/ad_x1.png"));
        close(main, ad, R.id.btnCancel);
        assertFalse(main.isFinishing()); // cancel stays
        // A copy of the same ad with an empty link_url, launched as a screen of its own.
        Activity noLink = AppHost.launch(new Intent(ad.getIntent()).putExtra("link_url", ""));
        // From here on, starting an activity that nothing resolves throws, so a tap that tried to
        // open an empty link would fail the test.
        shadowOf(main.getApplication()).checkActivities(true);
        noLink.findViewById(R.id.imgAd).performClick(); // an ad without a link ignores the tap
        assertFalse(noLink.isFinishing());
        // A fresh back press opens a new ad screen, and its exit button finishes home.
        close(main, exitAd(main), R.id.btnExit);
        assertTrue(main.isFinishing());
    }

    @Test
    public void withoutAnExitAdTheExitDialogShows() throws Exception {
        MainActivity main = MenuTest.start(0);
        ProxySelector system = ProxySelector.getDefault();
        // Every connection goes to a proxy on port 9 of this machine, so the ad request fails and
        // home falls back to the dialog. The default selector is restored in finally so later
        // tests connect normally.
        ProxySelector.setDefault(new ProxySelector() { // the ad request fails: nothing listens there
            @Override
            public List<Proxy> select(URI uri) {
                return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        try {
            ExitDialog dialog = exitDialog(main);
            dialog.findViewById(R.id.btnKakao).performClick(); // no talk app: shared on the web
            Uri share = shadowOf(main).getNextStartedActivity().getData();
            assertEquals("share.example 요양보호사", share.getHost() + " " + share.getQueryParameter("title"));
            dialog.findViewById(R.id.btnReview).performClick();
            assertEquals("market://details?id=com.ralvotix.caregiver", shadowOf(main).getNextStartedActivity().getDataString());
            // With unresolvable starts now throwing, the second review tap models a device without
            // a store app, and the dialog must stay open.
            shadowOf(main.getApplication()).checkActivities(true); // a device with no store app
            dialog.findViewById(R.id.btnReview).performClick();
            assertTrue(dialog.isShowing());
            dialog.findViewById(R.id.btnCancel).performClick();
            // Cancel closes the dialog and leaves home running.
            assertFalse(dialog.isShowing() || main.isFinishing());

            // Back again opens a new dialog; ok closes it and finishes home.
            dialog = exitDialog(main);
            dialog.findViewById(R.id.btnOk).performClick();
            assertFalse(dialog.isShowing());
            assertTrue(main.isFinishing());
        } finally {
            ProxySelector.setDefault(system);
        }
    }

    private static ExitDialog exitDialog(MainActivity main) {
        // The dialog shown before the back press is remembered, so the wait ends only when a
        // different one appears.
        Dialog before = ShadowDialog.getLatestDialog();
        main.onBackPressed();
        assertTrue(AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() != before, 10000));
        ExitDialog dialog = (ExitDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }
}
