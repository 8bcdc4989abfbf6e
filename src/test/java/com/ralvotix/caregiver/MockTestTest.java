/*
 * Runs the mock test (home menu tag "3") from start to finish on top of ExamScreens, whose
 * openMenu, takeTest, latestPopup, tests, column and posted helpers open the screen, answer all 80
 * problems by a predicate on the problem number, and read back the result popup, the stored test
 * rows and the backend requests. The assertions cover how problems are drawn and shuffled, scoring
 * and cut-offs per subject and in total, and the rows written to licen_test, licen_prob and
 * licen_test_detail. They also cover the points awarded, retry, stopping and submission when time
 * runs out. Each test reads the points balance first so it can check the awarded difference
 * whatever the balance was.
 */
package com.ralvotix.caregiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import app.license.AppSettings;

/** Job 14: the mock test from the home menu to the result popup, and its scoring rules. */
@RunWith(RobolectricTestRunner.class)
public class MockTestTest extends ExamScreens {

    int points() {
        // Reads the balance straight from the "data" preferences that the app updates after a
        // test; 0 when nothing is stored.
        return main.getSharedPreferences("data", 0).getInt("my_point", 0);
    }

    /**
     * A pass shows img_pass, hides retry and shows review; a fail shows img_fail, shows retry and
     * hides review.
     */
    void assertPopup(String score, String count, boolean pass) {
        View popup = latestPopup().getContentView();
        assertTrue(latestPopup().isShowing());
        assertEquals(score, text(popup, R.id.txtScore));
        assertEquals(count, text(popup, R.id.txtCount));
        assertEquals(pass ? R.drawable.img_pass : R.drawable.img_fail, drawable(popup.findViewById(R.id.imgResult)));
        assertEquals(pass ? View.GONE : View.VISIBLE, popup.findViewById(R.id.btnRetry).getVisibility());
        assertEquals(pass ? View.VISIBLE : View.GONE, popup.findViewById(R.id.btnReview).getVisibility());
    }

    @Test
    public void mockTestFromHomeIsScoredStoredPostedAndRanked() {
        int points = points();
        TestActivity t = openMenu("3", TestActivity.class);
        // The remaining-time text must reach 89 minutes and some seconds within three seconds, so
        // the countdown has begun.
        assertTrue(AppHost.idleUntil(() -> text(t, R.id.txtRemainTm).matches("남은 시간 : 89분 [0-5][0-9]초"), 3000));
        // The predicate always returns true, so every problem is answered right; shown holds each
        // problem's displayed fields.
        List<String[]> shown = takeTest(t, no -> true);

        // 80 problems, drawn type by type as licen_prob_type counts them, choices shuffled
        int[] perType = new int[10];
        // p[6] is the type, which must never decrease from one problem to the next; a problem
        // counts as shuffled when its shown choices p[8..12] differ from its stored ones p[1..5].
        int shuffled = 0;
        for (int i = 0; i < 80; i++) {
            String[] p = shown.get(i);
            perType[Integer.parseInt(p[6])]++;
            if (i > 0) assertTrue(p[6].compareTo(shown.get(i - 1)[6]) >= 0);
            if (!Arrays.asList(p).subList(1, 6).equals(Arrays.asList(p).subList(8, 13))) shuffled++;
        }
        // 80 distinct p[7] values means no problem is drawn twice, and the per-type counts must
        // equal licen_prob_type.prob_cnt in type_id order.
        assertEquals(80, shown.stream().map(p -> p[7]).collect(Collectors.toSet()).size());
        assertEquals(column("SELECT prob_cnt FROM licen_prob_type ORDER BY type_id"),
                Arrays.stream(perType).mapToObj(String::valueOf).collect(Collectors.toList()));
        // More than 40 of 80 is the bar for shuffling, since some problems may keep their stored
        // order by chance.
        assertTrue(shuffled > 40);

        assertPopup("100", "(정답: 80, 오답: 0)", true);
        assertEquals(List.of("80|100|Y"), tests());
        String testDt = column("SELECT test_dt FROM licen_test").get(0);
        // Every licen_prob row was taken once and none was wrong: 80 rows, test_cnt summing to 80
        // and wrong_cnt to 0.
        assertEquals(List.of("80|80|0"), column("SELECT count(*) || '|' || sum(test_cnt) || '|' || sum(wrong_cnt) FROM licen_prob"));
        String[] first = shown.get(0);
        // exam_seq gives, for each shown position i, the stored index of the choice placed there;
        // e.g. a seq starting "2" means the first shown choice is stored choice p[3].
        String[] seq = column("SELECT exam_seq FROM licen_test_detail WHERE prob_no = 1").get(0).split(",");
        for (int i = 0; i < 5; i++) assertEquals(first[1 + Integer.parseInt(seq[i])], first[8 + i]);
        // The award equals the score: 100 here, and 81 for the failed test below.
        assertEquals(points + 100, points());
        // The log must carry test_dt, the system id, score, result, licence and an n01 entry built
        // from first[7], first[0] and a trailing 1.
        assertTrue(posted("log_test.php", "test_dt=" + testDt + "&sid=" + AppSettings.systemId
                + "&score=100&result=Y&lcd=C00&n01=" + first[7] + "_" + first[0] + "_1&"));

        View popup = latestPopup().getContentView();
        click(popup, "리뷰 쓰기");
        // Review opens the store page by market URI and logs menu Review-T.
        assertEquals("market://details?id=com.ralvotix.caregiver", AppHost.nextStarted(1000).getDataString());
        assertTrue(posted("log_menu.php", "menu=Review-T"));
        // After this, intents with no matching activity fail to resolve; the second review click
        // must leave the popup usable, since the result button is clicked next.
        shadowOf(main.getApplication()).checkActivities(true); // a device with no store app
        click(popup, "리뷰 쓰기");
        click(popup, "결과 보기");
        // The result button opens the result screen for this test_dt, then finishes the test
        // screen with RESULT_OK.
        assertOpensResult(AppHost.nextStarted(1000), testDt, "80", "100");
        assertTrue(t.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(t).getResultCode());

        // home takes the result: the average and the backend's ranking now count this test
        shadowOf(main).receiveResult(menuIntent, Activity.RESULT_OK, new Intent());
        assertTrue(AppHost.idleUntil(() -> text(main, R.id.txtScore).startsWith("평균 100점 (상위 "), 5000));
    }

    @Test
    public void aFailedSubjectFailsTheTestAndRetryPassesAtTheCutOffs() {
        int points = points();
        TestActivity t = openMenu("3", TestActivity.class);
        takeTest(t, no -> no > 15); // subject 1: 20 of 35 (57%), subject 2: 45 of 45, total 65 of 80 (81)
        // 81 is above the total cut-off, yet the popup still shows a fail: a subject below its
        // cut-off fails the whole test.
        assertPopup("81", "(정답: 65, 오답: 15)", false);
        assertEquals(List.of("65|81|N"), tests());
        // test_cnt counts all 80 problems taken and wrong_cnt the 15 wrong ones.
        assertEquals(List.of("80|15"), column("SELECT sum(test_cnt) || '|' || sum(wrong_cnt) FROM licen_prob"));
        assertEquals(points + 81, points());
        assertTrue(posted("log_test.php", "&score=81&result=N&"));

        nextSecond();
        click(latestPopup().getContentView(), "다시 풀기");
        assertFalse(t.isFinishing());
        click(t, "답안표");
        // After retry the remaining count is back to 80, so retry clears every answer.
        assertEquals("남은 문제 (80)", text(latestPopup().getContentView(), R.id.txtHeader2));
        latestPopup().dismiss();
        // 21 of 35 and 27 of 45 are both exactly 60%, and so is 48 of 80
        takeTest(t, no -> no <= 21 || (no > 35 && no <= 62));
        assertPopup("60", "(정답: 48, 오답: 32)", true);
        // The first attempt's row stays stored next to the retry's, counts accumulate over both
        // attempts (160 taken, 15 + 32 = 47 wrong), and points grow by 81 + 60 = 141.
        assertEquals(List.of("48|60|Y", "65|81|N"), tests());
        assertEquals(List.of("160|47"), column("SELECT sum(test_cnt) || '|' || sum(wrong_cnt) FROM licen_prob"));
        assertEquals(points + 141, points());
    }

    @Test
    public void eachRightAnswerScoresItsOwnType() {
        // Type 9's score is raised before the test opens, so grading must read per-type scores
        // from licen_prob_type.
        AppHost.execute("UPDATE licen_prob_type SET score = 2 WHERE type_id = 9");
        TestActivity t = openMenu("3", TestActivity.class);
        takeTest(t, no -> no > 71); // only the nine problems of type 9, worth 2 each
        assertEquals(List.of("18|22|N"), tests());
    }

    @Test
    public void sheetCountsWhatIsLeftStopAsksFirstAndTimeRunningOutSubmits() throws Exception {
        TestActivity t = openMenu("3", TestActivity.class);
        click(t, "답안표");
        View sheet = latestPopup().getContentView();
        // Before any answer, both the total and the remaining header read 80; tapping 5 closes the
        // sheet and shows problem 5.
        assertEquals("전체 문제 (80)", text(sheet, R.id.txtHeader));
        assertEquals("남은 문제 (80)", text(sheet, R.id.txtHeader2));
        click(sheet, "5");
        assertFalse(latestPopup().isShowing());
        assertEquals("5", text(t, R.id.txtProbNo));
        t.findViewById(R.id.txtExam01).performClick();
        t.findViewById(R.id.txtExam02).performClick(); // starts the picks over: still one answer
        // The sheet view keeps updating while hidden: one answer drops the remaining count to 79
        // and marks ② on it.
        assertEquals("남은 문제 (79)", text(sheet, R.id.txtHeader2));
        assertNotNull(withText(sheet, "②"));
        click(t, "다음");
        click(t, "이전");
        // After moving away and back, the pick is restored: choice 2 in darkBlueColor, choice 1 in
        // the plain text colour.
        assertEquals(AppSettings.darkBlueColor, ((TextView) t.findViewById(R.id.txtExam02)).getCurrentTextColor());
        assertEquals(AppSettings.textColor, ((TextView) t.findViewById(R.id.txtExam01)).getCurrentTextColor());
        t.findViewById(R.id.txtExam02).performClick(); // taken back
        assertEquals("남은 문제 (80)", text(sheet, R.id.txtHeader2));

        // Stop asks first; declining keeps the screen, the back button asks too, and accepting
        // finishes with RESULT_OK without storing any test.
        click(t, "중지");
        assertEquals("시험을 중지하시겠습니까?", message());
        confirm(false);
        assertFalse(t.isFinishing());
        t.onBackPressed();
        confirm(true);
        assertTrue(t.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(t).getResultCode());
        assertEquals(List.of(), tests());

        TestActivity timed = openMenu("3", TestActivity.class);
        answer(timed, true);
        // remainSeconds is private, so reflection sets it to 2 and the timeout path runs within
        // the five-second wait.
        Field remain = TestActivity.class.getDeclaredField("remainSeconds");
        remain.setAccessible(true);
        remain.setInt(timed, 2); // the countdown's last two seconds
        assertTrue(AppHost.idleUntil(() -> latestPopup() != null && latestPopup().isShowing(), 5000));
        assertEquals("남은 시간 : 00분 00초", text(timed, R.id.txtRemainTm));
        // Only the first problem is right: 1 of 80 is 1.25, shown as 1.
        assertPopup("1", "(정답: 1, 오답: 79)", false);
        assertEquals(List.of("1|1|N"), tests());
        assertTrue(posted("log_test.php", "&score=1&result=N&"));
    }
}
