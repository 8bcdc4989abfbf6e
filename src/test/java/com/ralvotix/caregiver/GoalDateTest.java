/*
 * Checks the goal date set from home's date button. Today is refused with a toast and nothing
 * stored, while a later date is saved as str_dday and shown as a D-day count with a progress bar.
 * The picker reopens on the stored date. pick drives the dialog's DatePicker and ok button, then
 * returns the dialog so callers can see whether it closed.
 */
package com.ralvotix.caregiver;

import static com.ralvotix.caregiver.HomeTest.text;
import static com.ralvotix.caregiver.StartupSyncTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import app.license.DatePickerDialog;

/** Job 5: the goal date picked on home. */
@RunWith(RobolectricTestRunner.class)
public class GoalDateTest {
    @Before
    public void setUp() {
        AppHost.prepare();
    }

    private static View byText(View v, String text) {
        // Searches depth-first in child order and returns the first TextView with exactly this
        // text, or null.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = byText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the D-day button, checks the date the picker opens on, picks a date and confirms. */
    private static DatePickerDialog pick(Activity home, LocalDate opensOn, LocalDate date) {
        byText(home.getWindow().getDecorView(), "시험일 설정").performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        DatePicker picker = dialog.findViewById(R.id.datePicker);
        // DatePicker months count from 0, so one is added here and taken off again in updateDate
        // below; March, for example, reads as 2.
        assertEquals(opensOn, LocalDate.of(picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth()));
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        dialog.findViewById(R.id.btnOk).performClick();
        return dialog;
    }

    @Test
    public void goalDateMustBeAfterTodayAndShowsAsDdayWithItsBar() throws Exception {
        Activity home = AppHost.startApp();
        LocalDate today = LocalDate.now();
        DatePickerDialog refused = pick(home, today, today);
        assertEquals("오늘 이후의 날짜만 설정할 수 있습니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(refused.isShowing());
        // The refused date leaves preferences untouched, so no str_dday key exists yet.
        assertFalse(prefs().contains("str_dday"));
        refused.dismiss();

        // The accepted date closes the dialog, so the dialog pick returns is no longer showing.
        assertFalse(pick(home, today, today.plusDays(15)).isShowing());
        assertEquals(today.plusDays(15).toString(), prefs().getString("str_dday", ""));
        assertEquals("D-15", text(home, R.id.txtDday));
        ProgressBar bar = home.findViewById(R.id.progressDday);
        // At 15 days out the bar reads 50, half of the 30 days past which the next step shows it
        // full.
        assertEquals(50, bar.getProgress());
        // The picker opens on the stored date; more than 30 days out fills the bar.
        pick(home, today.plusDays(15), today.plusDays(40));
        assertEquals("D-40", text(home, R.id.txtDday));
        assertEquals(100, bar.getProgress());
    }
}
