package app.exam;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralvotix.caregiver.R;

import app.license.AppSettings;
import license.LicenseDbHelper;
import app.license.StatusListener;

/**
 * ProblemSheet.java
 * - 과목 상세 문제번호 표 생성 및 정답 Answer 전광판
 */
public class ProblemSheet {

    private Activity activity;
    private TextView header;
    private TextView titleTxt;
    private TextView subHeader;
    private TextView[] subjectLabels = new TextView[AppSettings.subjectCount];
    private TextView[] subjectScores = new TextView[AppSettings.subjectCount];
    private TextView[] numberViews = new TextView[AppSettings.problemCount];
    private TextView[] answerViews = new TextView[AppSettings.problemCount];
    private PopupWindow popup;

    public int[] startNos = new int[AppSettings.subjectCount];
    public int[] probCounts = new int[AppSettings.subjectCount];

    private int mode;

    private LicenseDbHelper dbHelper;
    private SQLiteDatabase db;


    /**
     * 생성자
     * @param activity : Exam Activity
     * @param mode     : 모드
     */
    public ProblemSheet(Activity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
        this.titleTxt = activity.findViewById(R.id.txtTitle);

        dbHelper = new LicenseDbHelper(activity);
        // The database is opened before buildSheet, which reads licen_subject.
        db = dbHelper.getReadableDatabase();

        buildSheet();
    }

    private void logDebug(String title, String message) {
        Log.d("ProbSheet", title + ", " + message);
    }

    /**
     * 문제 시트 화면 생성
     */
    private void buildSheet() {
        int width = AppSettings.screenWidth;
        int height = AppSettings.screenHeight;

        // popup_sheet 생성
        View popupSheet = View.inflate(activity, R.layout.popup_sheet, null);
        // The popup is focusable (fourth argument), so it takes input until it is dismissed.
        popup = new PopupWindow(popupSheet, width, height, true);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        LinearLayout divSheet = popupSheet.findViewById(R.id.divSheet);

        int index = 0;
        String query = "SELECT subject_cd, subject_nm, start_no, prob_cnt " +
                " FROM licen_subject " +
                " WHERE license_cd = ? " +
                " ORDER BY subject_cd";
        Cursor cur = db.rawQuery(query, new String[]{String.valueOf(AppSettings.licenseCode)});

        // Each subject fills one slot of startNos and probCounts, in subject_cd order, so
        // licen_subject must hold at most AppSettings.subjectCount rows for the license.
        while (cur.moveToNext()) {
            // 과목 시작번호, 문제수
            startNos[index] = cur.getInt(2);
            probCounts[index] = cur.getInt(3);

            // 과목명 및 정답률 LinearLayout
            LinearLayout layout = new LinearLayout(activity);
            layout.setLayoutParams(params);

            // 과목명 Label 생성
            subjectLabels[index] = new TextView(activity);
            subjectLabels[index].setLayoutParams(params);
            subjectLabels[index].setText("  [ " + cur.getString(1) + " ]  ");
            subjectLabels[index].setTextColor(AppSettings.darkColor);
            subjectLabels[index].setTextSize(19 * AppSettings.scaleFactor);
            subjectLabels[index].setGravity(Gravity.CENTER_VERTICAL);
            layout.addView(subjectLabels[index]);

            // 정답 및 정답율 Label 생성
            subjectScores[index] = new TextView(activity);
            subjectScores[index].setLayoutParams(params);
            subjectScores[index].setTextColor(AppSettings.textColor);
            subjectScores[index].setTextSize(19 * AppSettings.scaleFactor);
            subjectScores[index].setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            layout.addView(subjectScores[index]);
            divSheet.addView(layout);

            // rows 생성 : 문제수 / 5개씩 행 추가
            int start = startNos[index] - 1;
            int count = probCounts[index];
            logDebug("start_no", String.valueOf(start));
            // Rows are whole groups of five, numbered by question. Example: start_no 21 and
            // prob_cnt 20 give start 20, rows 4 to 7, and questions 21 to 40. start_no + prob_cnt
            // - 1 must not exceed AppSettings.problemCount, or numberViews overflows.
            for (int row = start / 5; row < (start + count) / 5; row++) {
                LinearLayout rows = new LinearLayout(activity);
                rows.setLayoutParams(params);

                logDebug("row", String.valueOf(row));

                // [순번, 정답] 단위로 5문항 추가
                int i = row * 5;
                for (; i < row * 5 + 5; i++) {
                    logDebug("i", String.valueOf(i));

                    // 문제번호
                    numberViews[i] = new TextView(activity);
                    numberViews[i].setLayoutParams(params);
                    // number is a fresh local on each pass, so each click listener keeps its own
                    // question number.
                    int number = i + 1;
                    numberViews[i].setText(String.valueOf(number));
                    numberViews[i].setTextColor(AppSettings.textColor);
                    numberViews[i].setTextSize(17 * AppSettings.scaleFactor);
                    numberViews[i].setBackgroundResource(R.drawable.bg_sheet_no);
                    numberViews[i].setGravity(33);
                    rows.addView(numberViews[i]);
                    // 문제번호 클릭 시 시트를 닫고 해당 번호를 Activity에 전달
                    numberViews[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            popup.dismiss();
                            ((StatusListener) activity).onDetail(1, 0, number, "");
                        }
                    });

                    // 정답 Answer (O, X) 뷰
                    answerViews[i] = new TextView(activity);
                    answerViews[i].setLayoutParams(params);
                    answerViews[i].setTextColor(AppSettings.darkBlueColor);
                    answerViews[i].setTextSize(20 * AppSettings.scaleFactor);
                    answerViews[i].setBackgroundResource(R.drawable.bg_sheet_answer);
                    answerViews[i].setGravity(33);
                    rows.addView(answerViews[i]);
                }
                divSheet.addView(rows);
            }
            index++;
        }
        cur.close();

        // 헤더 및 닫기 버튼 설정
        header = popupSheet.findViewById(R.id.txtHeader);
        subHeader = popupSheet.findViewById(R.id.txtHeader2);
        ImageView btnClose = popupSheet.findViewById(R.id.btnClose);
        header.setText("전체 문제 (" + String.valueOf(AppSettings.problemCount) + ")");
        subHeader.setText("남은 문제 (" + String.valueOf(AppSettings.problemCount) + ")");

        // 닫기 버튼
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
            }
        });
    }

    // Sheet 숨기기
    public void hidePopup() {
        // The isShowing check lets this be called when the sheet is already closed.
        if (popup.isShowing()) {
            popup.dismiss();
        }
    }

    /**
     * Closing the helper closes db, so call this only after the last showResult or showProgress.
     */
    public void closeDb() {
        dbHelper.close();
    }

    /**
     * 문제번호 배경 변경 (푼 문제, 안 푼 문제)
     *
     * @param show   : 풀었는지 여부 (false:안풀음, true:풂)
     * @param prob   : 문제 번호
     * @param check  : 답
     * @param remain : 남은 문제 수
     */
    public void markAnswer(boolean show, int prob, String check, int remain) {
        if (show) {
            numberViews[prob - 1].setBackgroundResource(R.drawable.bg_sheet_no_sel);
        } else {
            numberViews[prob - 1].setBackgroundResource(R.drawable.bg_sheet_no);
        }
        answerViews[prob - 1].setText(check);
        subHeader.setText("남은 문제 (" + String.valueOf(remain) + ")");
    }

    /**
     * 결과 표시
     *
     * @param testDate : 검정일시
     */
    public void showResult(String testDate) {

        int subjectNo = 0;
        int startNo = startNos[subjectNo];
        int probCount = probCounts[subjectNo];
        int totalCorrect = 0, subjectCorrect = 0;
        int totalScore = 0;
        String subjectResult = "";
        // 한 과목이라도 과락이면 false
        boolean allSubjectsPassed = true;

        String query = "SELECT prob_no, score  " +
                " FROM licen_test_detail  " +
                " WHERE license_cd = ? " +
                " AND test_dt = ? " +
                " ORDER BY prob_no";
        Cursor cur = db.rawQuery(query, new String[]{String.valueOf(AppSettings.licenseCode), String.valueOf(testDate)});

        while (cur.moveToNext()) {
            int probNo = cur.getInt(0);

            // Rows arrive in prob_no order. Reaching the next subject's first number closes the
            // current subject, and each subject it skips. Example: startNo 1 and probCount 20
            // close at prob_no 21.
            while (probNo >= startNo + probCount) {
                totalCorrect += subjectCorrect;
                // Integer division truncates: 13 of 20 gives 65, and 7 of 15 gives 46. probCount
                // must not be 0.
                int subjectScore = (subjectCorrect * 100) / probCount;
                // AppSettings.subjectPassScore is a percentage. At 0 no subject can fail, and the
                // pass or fail word is left out.
                if (subjectScore < AppSettings.subjectPassScore) {
                    allSubjectsPassed = false;
                    subjectResult = "과락";
                } else {
                    subjectResult = "통과";
                }
                if (AppSettings.subjectPassScore > 0) {
                    subjectScores[subjectNo].setText("정답율 : " + String.valueOf(subjectScore) + "% (" + subjectResult + ") ");
                } else {
                    subjectScores[subjectNo].setText("정답율 : " + String.valueOf(subjectScore) + "% ");
                }
                subjectNo++;
                // Advancing assumes another subject exists. A prob_no past the last subject's
                // range would index past the filled slots.
                startNo = startNos[subjectNo];
                probCount = probCounts[subjectNo];
                subjectCorrect = 0;
            }

            int score = cur.getInt(1);
            if (score > 0) {
                subjectCorrect++;
                answerViews[probNo - 1].setText("O");
            } else {
                answerViews[probNo - 1].setText("X");
                answerViews[probNo - 1].setTextColor(AppSettings.darkBlueColor);
            }
        } // end of while
        cur.close();

        // The last subject never meets a following prob_no, so it is closed here after the loop.
        // With no rows at all, the first subject shows 0%.
        totalCorrect += subjectCorrect;
        int subjectScore = (subjectCorrect * 100) / probCount;
        if (subjectScore < AppSettings.subjectPassScore) {
            allSubjectsPassed = false;
            subjectResult = "과락";
        } else {
            subjectResult = "통과";
        }
        if (AppSettings.subjectPassScore > 0) {
            subjectScores[subjectNo].setText("정답율 : " + String.valueOf(subjectScore) + "% (" + subjectResult + ") ");
        } else {
            subjectScores[subjectNo].setText("정답율 : " + String.valueOf(subjectScore) + "% ");
        }

        // The total is measured against all problemCount questions, so questions with no detail row
        // count as wrong.
        totalScore = (totalCorrect * 100) / AppSettings.problemCount;
        String totalResult = "";
        // Passing needs the total at or above AppSettings.passScore and no subject below its cutoff.
        if (totalScore >= AppSettings.passScore && allSubjectsPassed == true) {
            totalResult = "합격";
        } else {
            totalResult = "불합격";
        }

        header.setText("정답 : " + String.valueOf(totalCorrect));
        subHeader.setText("정답율 : " + String.valueOf(totalScore) + "% (" + totalResult + ") ");
    }


    /**
     * 문제풀이 진행상황 표시
     *
     * @param timeNo : 회차 번호 (time_no)
     */
    public void showProgress(String timeNo) {

        int probNo = 1;
        int progress = 0;

        String query = "SELECT prob_no, show_cnt " +
                " FROM licen_prob " +
                " WHERE license_cd = ? " +
                " AND time_no = CAST(? AS INTEGER) " +
                " ORDER BY prob_no";
        Cursor cur = db.rawQuery(query, new String[]{String.valueOf(AppSettings.licenseCode), String.valueOf(timeNo)});

        while (cur.moveToNext()) {
            probNo = cur.getInt(0);

            // 문제 풀이한 경우
            if (cur.getInt(1) > 0) {
                progress++;
                numberViews[probNo - 1].setBackgroundResource(R.drawable.bg_sheet_no_sel);
                answerViews[probNo - 1].setText("√");
            }
            // 문제 풀이하지 않은 경우
            else {
                numberViews[probNo - 1].setBackgroundResource(R.drawable.bg_sheet_no);
                answerViews[probNo - 1].setText("");
            }
        }
        cur.close();

        // Truncated percentage: 7 of 60 shows 11%.
        String progressPercent = String.valueOf(progress * 100 / AppSettings.problemCount);

        // 문제풀이 진행 상태 표시
        subHeader.setText("");
        header.setText("진행률 : " + progressPercent + "% (" + String.valueOf(progress) + " / " + String.valueOf(AppSettings.problemCount) + ")");
    }

    /**
     * 문제 번호 및 정답 초기화
     */
    public void resetSheet() {
        // Every slot up to problemCount must have been created by buildSheet, so the subjects must
        // cover every question number.
        for (int i = 0; i < answerViews.length; i++) {
            answerViews[i].setText("");
            numberViews[i].setBackgroundResource(R.drawable.bg_sheet_no);
        }
        subHeader.setText("남은 문제 (" + String.valueOf(AppSettings.problemCount) + ")");
    }

    public void show() {
        // The popup is anchored to titleTxt's window, so the title view must already be attached.
        popup.showAtLocation(titleTxt, Gravity.CENTER, 0, 0);
    }
}
