/*
 * Replays one finished test attempt, given by the test_dt extra, for review. loadRecords reads the
 * attempt's saved answer rows from licen_test_detail in prob_no order. showQuestion hands the
 * record at the 1-based currentIndex to ProblemController with its saved choice order and answers,
 * so the item appears as it was answered. Next and Prev walk the records, skipping correct ones
 * while the wrong-only box is checked, and onDetail jumps straight to an item. The score line is
 * built from extras passed in by the caller.
 */
package com.ralvotix.caregiver;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import ads.ButtonAd;
import ads.FooterAd;
import ads.MediumAd;

import app.exam.ProblemController;
import app.exam.ProblemSheet;

import app.license.AppSettings;
import license.LicenseDbHelper;
import app.license.ReportDialog;
import app.license.StatusListener;
import app.license.ViewCleaner;

import java.util.ArrayList;
import java.util.Arrays;

// 시험결과 조회
public class ResultActivity extends Activity implements StatusListener {
	// 컨트롤변수
	private TextView scoreText;
	private Button plusButton;
	private CheckBox wrongOnlyCheck;   // 오답만 보기 여부
	// 객체변수
	private ProblemController problemController;
	private ProblemSheet answerSheet;
	private LicenseDbHelper dbHelper;
	private SQLiteDatabase database;
	private FooterAd adBanner;
	private MediumAd mediumAd;
	private ButtonAd buttonAd;
	// 일반변수
	private String query = "";
	private String testDate = "";  // 현재응시의 일련번호
	private String totalScore;   // 응시정답 갯수
	private String scaledScore;  // 응시할당 점수
	/**
	 * 1-based item position; the matching record sits at currentIndex - 1.
	 */
	private int currentIndex = 1;      // 문항 순번
	private int probId = 0;    // 문제번호
	/**
	 * Saved answers of this attempt in prob_no order, filled once from onCreate.
	 */
	private ArrayList<AnswerRecord> records; // 기존응시답안 집합
	
	/**
	 * One saved answer row; examSeq keeps the choice order as text for the report dialog, while
	 * choices holds the same order as numbers.
	 */
	private class AnswerRecord {  // 기존응시자 데이터
		int probId;          // 문제번호
		int[] choices;       // 정답제시 순번
		String examSeq = "";    // 답안순번
		String myAnswer = "";   // 정답기호
		String myAnswerIdx = "";   // 정답순번
		int score = 0;       // 점수(1:정답, 0:오답)
	}
	// ===========================================
	//  기존응시답변
	// ===========================================
	private void loadRecords() {
		records = new ArrayList<AnswerRecord>();
		// currentIndex ends at 1 in every case, since the loop below never changes it, so review
		// always starts at the first item.
		currentIndex = 0;
		query = "SELECT prob_id, exam_seq, my_ans, my_ans_idx, score, prob_no FROM licen_test_detail WHERE license_cd = '" + AppSettings.licenseCode
				+ "' AND test_dt = '" + testDate + "' ORDER BY prob_no";
		Cursor cursor = database.rawQuery(query, null);
		while (cursor.moveToNext()) {
			AnswerRecord record = new AnswerRecord();
			record.probId = cursor.getInt(0);
			record.examSeq = cursor.getString(1);
			record.myAnswer = cursor.getString(2);
			record.myAnswerIdx = cursor.getString(3);
			record.score = cursor.getInt(4);
			// exam_seq is a comma-separated list, e.g. "3,1,4,2" becomes {3,1,4,2}; a null value
			// or a non-numeric part throws, and onCreate does not finish.
			record.choices = Arrays.stream(record.examSeq.split(",")).mapToInt(Integer::parseInt).toArray();
			
			records.add(record);
		}
		cursor.close();
		if (currentIndex == 0)
			currentIndex = 1;
	}

	// ===========================================
	// 응시결과 문항 불러오기
	// ===========================================
	private void showQuestion() {
		// With no records for testDate, get throws here. The answer fields are set before
		// loadProblem so the controller can show the stored choice order and selection; its return
		// value is not checked.
		probId = records.get(currentIndex - 1).probId;
		problemController.choiceOrder = records.get(currentIndex - 1).choices;
		problemController.selectedAnswer = records.get(currentIndex - 1).myAnswer;
		problemController.selectedIndexes = records.get(currentIndex - 1).myAnswerIdx;
		problemController.loadProblem(probId, currentIndex);
	}

	// ===========================================
	// 응답해설 화면 상태
	// ===========================================
	@Override
	public void onStatus(int type, boolean completed, boolean correct, int answeredCount) {
	}

	// ===========================================
	// 상세 페이지
	// ===========================================
	@Override
	public void onDetail(int type, int index, int detailNo, String detailComment) {
		if (type == 1) {  // 응답해설 화면 클릭
			// Jumps straight to the reported item, without applying the wrong-only filter.
			currentIndex = detailNo;
			showQuestion();
		}
	}

	@Override
	// 뒤로가기 버튼용
	public void onBackPressed() {
		// Hands the launching intent back with RESULT_OK.
		setResult(RESULT_OK, getIntent());
		super.onBackPressed();
	}

	// ===========================================
	// 버튼 : 뒤로가기
	// ===========================================
	public void onClick_btnBack(View view) {
		onBackPressed();
	}

	// ===========================================
	// 버튼 : 문항 정보
	// ===========================================
	public void onClick_btnMark(View view) {
		problemController.toggleBookmark();
	}

	// ===========================================
	// 버튼 : 다음 문제 이동
	// ===========================================
	public void onClick_btnNext(View view) {
		// In wrong-only mode, correct items (score > 0) are skipped. If the scan runs past
		// problemCount, the shown item is restored. With problemCount 5, at item 3 with items 4 and 5
		// correct, the view stays on 3.
		if (currentIndex < AppSettings.problemCount) {
			int shownIndex = currentIndex;
			currentIndex++;
			if (wrongOnlyCheck.isChecked()) {
				// Needs records to hold at least problemCount entries, or get() throws.
				while (records.get(currentIndex - 1).score > 0) { // 정답일때
					currentIndex++;  // 다음건
					if (currentIndex > AppSettings.problemCount) {
						currentIndex = shownIndex;  // 표시중인 문항 유지
						Toast.makeText(this, "마지막 문항입니다.", Toast.LENGTH_SHORT).show();
						return;
					}
				}
			}
			showQuestion();
		}
		else
			Toast.makeText(this, "마지막 문항입니다.", Toast.LENGTH_SHORT).show();
	}

	// ===========================================
	// 버튼 : 이전 문제 이동
	// ===========================================
	public void onClick_btnPrev(View view) {
		if (currentIndex > 1) {
			int shownIndex = currentIndex;
			currentIndex--;
			if (wrongOnlyCheck.isChecked()) {
				// Walks back over correct items; reaching 0 means no wrong item lies before the
				// shown one, e.g. at item 3 with items 1 and 2 correct, the view stays on 3.
				while (records.get(currentIndex - 1).score > 0) {
					currentIndex--;
					if (currentIndex == 0) {
						currentIndex = shownIndex;  // 표시중인 문항 유지
						Toast.makeText(this, "첫번째 문항입니다.", Toast.LENGTH_SHORT).show();
						return;
					}
				}
			}
			showQuestion();
		}
		else
			Toast.makeText(this, "첫번째 문항입니다.", Toast.LENGTH_SHORT).show();
	}

	// ===========================================
	// 버튼 : 정답, 해설신고
	// ===========================================
	public void onClick_btnReport(View view) {
		// Sends the shown item's id and its stored choice order, so the report matches what was
		// displayed.
		ReportDialog report = new ReportDialog(this, String.valueOf(probId), records.get(currentIndex - 1).examSeq);
		report.show();
	}

	// ===========================================
	// 버튼 : 폰트크기 증가 및 감소
	// ===========================================
	public void onClick_btnResize(View view) {
		if (view == plusButton)
			problemController.resizeFont(1);
		else
			problemController.resizeFont(-1);
	}

	// ===========================================
	// 버튼 : 정답표
	// ===========================================
	public void onClick_btnSheet(View view) {
		// The sheet was filled for testDate in onCreate and is only shown here.
		answerSheet.show();
	}

	// ===========================================
	// 프로그램 시작점
	// ===========================================
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result);
		
		// 설정값 읽기
		AppSettings.loadSettings(this);
		
		// 객체할당
		adBanner = new FooterAd(this);
		mediumAd = new MediumAd(this);
		buttonAd = new ButtonAd(this);
		dbHelper = new LicenseDbHelper(this);
		database = dbHelper.getReadableDatabase();
		
		// All three extras are read as strings; missing extras throw here, and a non-numeric
		// tot_score throws at parseInt below.
		testDate = getIntent().getExtras().getString("test_dt");  // 시험응시 일자
		totalScore = getIntent().getExtras().getString("tot_score"); // 정답 갯수
		scaledScore = getIntent().getExtras().getString("scaled_score"); // 응시점수

		// 컨트롤 할당
		scoreText = findViewById(R.id.txtScore);
		plusButton = findViewById(R.id.btnPlus);
		wrongOnlyCheck = findViewById(R.id.chkWrong);
		
		// This screen passes 4 where ProblemActivity passes 1.
		problemController = new ProblemController(this, 4);
		answerSheet = new ProblemSheet(this, 1);
		answerSheet.showResult(testDate);

		// 응시 결과 불러오기
		loadRecords();

		// 문제표시
		showQuestion();

		// When every item was correct, wrong-only mode has nothing to show, so the box is
		// disabled.
		if (Integer.parseInt(totalScore) == AppSettings.problemCount) // 전부맞았을때
			wrongOnlyCheck.setEnabled(false);
		
		// Scaled score 85, 17 correct and problemCount 20 give "총점 85점 (17/20)".
		scoreText.setText("총점 " + scaledScore + "점 (" + totalScore + "/" + String.valueOf(AppSettings.problemCount) + ")");
	}

	// ===========================================
	// 객체삭제
	// ===========================================
	@Override
	protected void onDestroy() {
		// Releases the controller and sheet before dbHelper, then ads, timers and view references.
		problemController.close();
		answerSheet.closeDb();
		adBanner.destroy();
		mediumAd.stopAndRemove();
		buttonAd.cancelTimer();
		dbHelper.close();
		ViewCleaner.recycleView(this, android.R.id.content);
		System.gc();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Ads pause while the screen is hidden and resume in onResume.
		adBanner.pauseRefresh();
		mediumAd.pauseRefresh();
		buttonAd.releaseTimer();
	}

	@Override
	protected void onResume() {
		super.onResume();
		adBanner.resumeRefresh();
		mediumAd.resumeRefresh();
		buttonAd.resumeTimer();
	}
}
