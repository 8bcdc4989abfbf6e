/*
 * Tests the result screen after a mock test. The @Before method takes the test through
 * ExamScreens, answering problems 3, 5 and 22 to 34 wrong, then opens ResultActivity from the
 * popup's result button. assertShown compares what the screen shows for one problem with
 * licen_test_detail: the stored choice order, the user's picks and the correct answers. The tests
 * cover the score line, the sheet's totals per subject and wrong-only navigation.
 */
package com.ralvotix.caregiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import app.license.AppSettings;

/** Job 15: the result screen of a test taken with 15 wrong answers, all in subject 1. */
@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest extends ExamScreens {
    /**
     * The five choice-number views in shown order, matched by index with EXAMS from ExamScreens.
     */
    static final int[] NOS = {R.id.txtNo01, R.id.txtNo02, R.id.txtNo03, R.id.txtNo04, R.id.txtNo05};
    ResultActivity r;

    @Before
    public void takeTestAndOpenResult() throws Exception {
        TestActivity t = openMenu("3", TestActivity.class);
        // 2 + 13 = 15 wrong, all among problems 1 to 35, so 65 of 80 right, scored 81.
        takeTest(t, no -> no != 3 && no != 5 && (no < 22 || no > 34));
        click(latestPopup().getContentView(), "결과 보기");
        r = open(AppHost.nextStarted(1000), ResultActivity.class);
    }

    void assertShown(int no, boolean right) {
        assertEquals(String.valueOf(no), text(r, R.id.txtProbNo));
        assertEquals(right ? R.drawable.bg_o : R.drawable.bg_x, drawable(r.findViewById(R.id.txtProbNo)));
        String[] p = shown(r);
        // The stored value is "exam_seq/my_ans_idx": seq maps each shown position to a stored
        // index, and picks are 1-based shown positions. Shown position i is an answer when seq[i]
        // + 1 is in p[0]; e.g. seq "2,..." with answers "3" colours position 1 dark blue.
        String[] stored = column("SELECT exam_seq || '/' || my_ans_idx FROM licen_test_detail WHERE prob_no = ?",
                String.valueOf(no)).get(0).split("/");
        List<String> picks = Arrays.asList(stored[1].split(","));
        List<String> answers = Arrays.asList(p[0].split(","));
        String[] seq = stored[0].split(",");
        for (int i = 0; i < 5; i++) {
            assertEquals(p[1 + Integer.parseInt(seq[i])], p[8 + i]);
            assertEquals(picks.contains(String.valueOf(i + 1)) ? R.drawable.bg_check : R.drawable.blank,
                    drawable(r.findViewById(NOS[i])));
            boolean answer = answers.contains(String.valueOf(Integer.parseInt(seq[i]) + 1));
            assertEquals(answer ? AppSettings.darkBlueColor : AppSettings.textColor,
                    ((TextView) r.findViewById(EXAMS[i])).getCurrentTextColor());
        }
    }

    @Test
    public void resultShowsStoredOrderPicksAnswersAndTheSheet() {
        // Score line: 81 points from 65 of 80 right.
        assertEquals("총점 81점 (65/80)", text(r, R.id.txtScore));
        assertShown(1, true);
        click(r, "다음");
        click(r, "다음");
        assertShown(3, false);

        click(r, "답안표");
        View sheet = latestPopup().getContentView();
        assertEquals("정답 : 65", text(sheet, R.id.txtHeader));
        // Subject 1 gets 20 of 35, 57%, and fails its cut-off; subject 2 gets 100% and passes. For
        // number 3, the first cell after it in its row shows X and the third shows O.
        assertEquals("정답율 : 81% (불합격) ", text(sheet, R.id.txtHeader2));
        assertNotNull(withText(sheet, "정답율 : 57% (과락) "));
        assertNotNull(withText(sheet, "정답율 : 100% (통과) "));
        View no3 = withText(sheet, "3");
        ViewGroup row = (ViewGroup) no3.getParent();
        assertEquals("X", ((TextView) row.getChildAt(row.indexOfChild(no3) + 1)).getText().toString());
        assertEquals("O", ((TextView) row.getChildAt(row.indexOfChild(no3) + 3)).getText().toString());
    }

    @Test
    public void wrongOnlySkipsRightAnswersAndStaysPutAtTheEnds() {
        CheckBox wrongOnly = r.findViewById(R.id.chkWrong);
        assertTrue(wrongOnly.isEnabled());
        // With wrong-only on, next steps from 1 to 3, 5 and then 22, and previous from 22 goes
        // back to 5.
        wrongOnly.performClick();
        click(r, "다음");
        assertEquals("3", text(r, R.id.txtProbNo));
        click(r, "다음");
        click(r, "다음");
        assertEquals("22", text(r, R.id.txtProbNo));
        click(r, "이전");
        assertShown(5, false);

        click(r, "답안표");
        // At 34, the last wrong problem, next stays put with the last-item toast; at 3, the first,
        // previous stays put with the first-item toast.
        click(latestPopup().getContentView(), "34");
        click(r, "다음");
        assertEquals("34", text(r, R.id.txtProbNo));
        assertEquals("마지막 문항입니다.", ShadowToast.getTextOfLatestToast());
        click(r, "답안표");
        click(latestPopup().getContentView(), "3");
        click(r, "이전");
        assertEquals("3", text(r, R.id.txtProbNo));
        assertEquals("첫번째 문항입니다.", ShadowToast.getTextOfLatestToast());

        // Turning wrong-only off restores plain stepping, so next from 3 shows 4, a right answer.
        wrongOnly.performClick();
        click(r, "다음");
        assertShown(4, true);
    }
}
