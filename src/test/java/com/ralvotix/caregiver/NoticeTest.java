/*
 * Checks the notice dialog shown when home starts. noticeOf picks a shown NoticeDialog whose base
 * context is the given activity, which keeps dialogs from earlier launches in the same test out.
 * The test opens the notice image's link, then relaunches home with the same intent to see when
 * the notice returns. The notice_no and notice_today extras change the notice number and the day.
 */
package com.ralvotix.caregiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.license.NoticeDialog;

/** Job 4: the notice from get_pgminfo.php, its "don't show" choice and its link. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {
    @Before
    public void setUp() {
        AppHost.prepare();
    }

    private static NoticeDialog noticeOf(Activity home) {
        // A dialog wraps its context, so the base context is what gets compared with the activity;
        // null comes back when that launch showed no notice.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof NoticeDialog && ((ContextWrapper) d.getContext()).getBaseContext() == home) return (NoticeDialog) d;
        return null;
    }

    @Test
    public void noticeShowsUntilDontShowIsTickedAndItsImageOpensItsLink() throws Exception {
        Activity home = AppHost.startApp();
        NoticeDialog notice = noticeOf(home);
        assertTrue(notice.isShowing());
        ImageView image = notice.findViewById(R.id.imgNotice);
        // The image loads asynchronously, so the test waits up to ten seconds for a drawable
        // before clicking it.
        assertTrue(AppHost.idleUntil(() -> image.getDrawable() != null, 10000));
        image.performClick();
        Intent open = AppHost.nextStarted(1000);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://server.example/app_caregiver/notice.php?no=1", open.getDataString());

        // Closed without ticking: it shows again.
        notice.findViewById(R.id.btnOk).performClick();
        assertFalse(notice.isShowing());
        Intent intent = home.getIntent();
        // Closing without the box ticked means the same intent shows the notice again.
        NoticeDialog again = noticeOf(AppHost.launch(intent));
        // Ticked: not again for that notice that day, but a new notice or another day shows.
        ((CheckBox) again.findViewById(R.id.chkView)).setChecked(true);
        again.findViewById(R.id.btnOk).performClick();
        // With the box ticked the same intent shows nothing, while a different notice number or a
        // different day shows it again.
        assertNull(noticeOf(AppHost.launch(intent)));
        assertNotNull(noticeOf(AppHost.launch(new Intent(intent).putExtra("notice_no", "2"))));
        assertNotNull(noticeOf(AppHost.launch(new Intent(intent).putExtra("notice_today", "2099-01-01"))));
    }
}
