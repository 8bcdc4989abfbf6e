/*
 * Shows past exam problems one item at a time for the current license, chosen by exam time and
 * item number. loadTimeSpinner fills a spinner from licen_prob_time, and its selection listener
 * restores the saved item number for that time and calls loadProblem. loadProblem looks up prob_id
 * in licen_prob and hands it to ProblemController. Buttons and onDetail callbacks from the
 * controller move probNo within 1..problemCount and reload. The "data" preferences file keeps the
 * last time per license, the last item per license and time, and the quiz mode, so reopening
 * resumes where the user left off.
 */
package com.ralvotix.caregiver;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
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

// 기출문제 조회
public class ProblemActivity extends Activity implements StatusListener {
	// 컨트롤변수
	private Spinner timeSpinner;
	private Button plusButton;
	private Button modeButton;
	// 객체변수
	private ProblemController problemController;
	/**
	 * Answer sheet dialog; its progress view is refreshed for timeNo every time it is opened.
	 */
	private ProblemSheet answerSheet;
	private LicenseDbHelper dbHelper;
	private SQLiteDatabase database;
	private FooterAd adBanner;
	private MediumAd mediumAd;
	private ButtonAd buttonAd;
	// 일반변수
	private String lastQuery = "";
	private ArrayList<String> timeNoList = new ArrayList<String>();
	private ArrayList<String> timeLabels = new ArrayList<String>();
	private ArrayList<String> pendingList = new ArrayList<String>();
	private TextView[] numberLabels = new TextView[AppSettings.problemCount];
	private TextView[] scoreLabels = new TextView[AppSettings.problemCount];
	private String timeNo = "1";  // 선택한 회차번호
	private int probNo = 1; // 선택한 문항번호
	/**
	 * Keeps its previous value when loadProblem finds no row, and onClick_btnReport sends whatever
	 * value it holds.
	 */
	private int probId = 0; // 선택한 문제번호
	private boolean isReady = false;
	
	// ===========================================
	// 기출문제 조회
	// ===========================================
	private void loadProblem() {
		// Finds the prob_id for the current license, time and item; timeNo goes in unquoted, so it
		// is compared as a number. With no matching row nothing changes on screen.
		lastQuery = "SELECT prob_id FROM licen_prob WHERE license_cd = '" + AppSettings.licenseCode
			+ "' AND time_no = " + timeNo + " AND prob_no = " + String.valueOf(probNo);
		Cursor cursor = database.rawQuery(lastQuery, null);
		if (cursor.moveToNext()) {
			probId = cursor.getInt(0);
			// 문제 설정
			if (problemController.loadProblem(probId, probNo)) {
				// The item is saved only after the controller loads it, under a key of license
				// code plus time, e.g. code "A1" and time "3" give "prob_noA13"; the spinner
				// listener and onCreate read the same key.
				SharedPreferences.Editor editor = getSharedPreferences("data", Context.MODE_PRIVATE).edit();
				editor.putInt("prob_no" + AppSettings.licenseCode + timeNo, probNo);
				editor.commit();
			}
			else
				Toast.makeText(this, "문항정보가 없습니다.", Toast.LENGTH_SHORT).show();
		}
		cursor.close();
	}
	// ===========================================
	// 회차 스피너
	// ===========================================
	private void loadTimeSpinner() {
		SharedPreferences sharePrefs = getSharedPreferences("data", Context.MODE_PRIVATE);
		// An empty default means no time was saved yet; the loop then takes the first row, which
		// has the highest sort_key because of the descending order.
		timeNo = sharePrefs.getString("time_no" + AppSettings.licenseCode, "");
		timeNoList.clear();
		timeLabels.clear();
		
		// The subquery counts, per time, the items whose show_cnt is above 0; the settings screen
		// sets show_cnt back to 0, which resets these counts.
		String query = "SELECT time_no, time_info, (SELECT count(prob_id) FROM licen_prob WHERE license_cd = '" + AppSettings.licenseCode
				+ "' AND show_cnt > 0 AND time_no = A.time_no) FROM licen_prob_time A WHERE license_cd = '" + AppSettings.licenseCode + "' ORDER BY sort_key desc";
		Cursor cursor = database.rawQuery(query, null);
		int spinnerPos = 0;
		while (cursor.moveToNext()) {
			if (timeNo.length() == 0)
				timeNo = cursor.getString(0);
			// If the saved time number is no longer listed, spinnerPos stays 0 and the top entry
			// is selected.
			if (timeNo.equals(cursor.getString(0)))
				spinnerPos = timeNoList.size();
			// timeNoList and timeLabels are filled in step, so one spinner position indexes both.
			timeNoList.add(cursor.getString(0));
			int shownCount = cursor.getInt(2);
			// The label shows how many items of this time have show_cnt above 0, out of problemCount.
			// For example, 12 shown items give "(12/N)", where N is problemCount.
			timeLabels.add(cursor.getString(1) + "   (" + String.valueOf(shownCount) + "/" + String.valueOf(AppSettings.problemCount) + ")");
		}
		cursor.close();
		
		ArrayAdapter<String> timeAdapter = new ArrayAdapter<String>(this, R.layout.my_spinner_item, timeLabels);
		timeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		timeSpinner.setAdapter(timeAdapter);
		// The selection is set before the listener is attached; onCreate never calls loadProblem
		// itself, so the first problem is shown when the spinner reports its selected item to this
		// listener.
		timeSpinner.setSelection(spinnerPos);
		timeSpinner.setPrompt("회차를 선택하세요.");
		timeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// getChildAt(0) may be null or not a TextView, so any failure is ignored and only
				// the text color is skipped.
				try {
					// Spinner 글자색 설정
					((TextView) parent.getChildAt(0)).setTextColor(AppSettings.textColor);
				} catch (Exception e) {}
				// 전에 선택한 문항번호 불러오기
				SharedPreferences sharePrefs = getSharedPreferences("data", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharePrefs.edit();
				timeNo = timeNoList.get(position);
				editor.putString("time_no" + AppSettings.licenseCode, timeNo);
				editor.commit();
				// Each time keeps its own last item; a time never opened starts at item 1.
				probNo = sharePrefs.getInt("prob_no" + AppSettings.licenseCode + String.valueOf(timeNo), 1);
				Log.d("initSpinner", "prob_no=" + String.valueOf(probNo));
				loadProblem();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) { }
		});
	}
	// ===========================================
	// 응답해설 화면 상태
	// ===========================================
	@Override
	public void onStatus(int type, boolean completed, boolean isCorrect, int answeredCount) {
	}
	
	// ===========================================
	// 상세 페이지
	// ===========================================
	@Override
	public void onDetail(int type, int index, int detailNo, String detailComment) {
		// Type 1 jumps to the item the controller reports in detailNo, type 5 continues to the
		// next item; other types are ignored.
		if (type == 1) {  // 응답해설 화면 클릭
			probNo = detailNo;
			loadProblem();
		}
		else if (type == 5) { // 응답해설 창 계속 풀기 : 다음문제로 진행
			if (probNo < AppSettings.problemCount)
				onClick_btnNext(null);
			else
				Toast.makeText(this, "수고하셨습니다.", Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	// 뒤로가기 버튼용
	public void onBackPressed() {
		// Hands the launching intent back with RESULT_OK so the caller gets a result when this
		// screen closes.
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
	// 버튼 : 정답모드 <-> 풀기모드 교환
	// ===========================================
	public void onClick_btnMode(View view) {
		// quizMode only toggles between 1 and 2, and the button text follows the same 1/2 mapping
		// onCreate uses, so both places must change together.
		if (problemController.quizMode == 1) {
			problemController.quizMode = 2;
			modeButton.setText("풀기모드");
		}
		else {
			problemController.quizMode = 1;
			modeButton.setText("정답모드");
		}
		// 풀기모드(quizMode)값 저장
		SharedPreferences sharePrefs = getSharedPreferences("data", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharePrefs.edit();
		// study_mode is not keyed by license, so the chosen mode applies to every license.
		editor.putInt("study_mode", problemController.quizMode);
		editor.commit();
		
		// Reloads the current item so the controller shows it in the new mode.
		loadProblem();
	}
	
	// ===========================================
	// 버튼 : 다음 문제 이동
	// ===========================================
	public void onClick_btnNext(View view) {
		// Keeps probNo within 1..problemCount.
		if (probNo < AppSettings.problemCount) {
			probNo++;
			loadProblem();
		}
		else
			Toast.makeText(this, "마지막 문항입니다.", Toast.LENGTH_SHORT).show();
	}
	
	// ===========================================
	// 버튼 : 이전 문제 이동
	// ===========================================
	public void onClick_btnPrev(View view) {
		if (probNo > 1) {
			probNo--;
			loadProblem();
		}
		else
			Toast.makeText(this, "첫번째 문항입니다.", Toast.LENGTH_SHORT).show();
	}
	
	// ===========================================
	// 버튼 : 정답, 해설신고
	// ===========================================
	public void onClick_btnReport(View view) {
		ReportDialog report = new ReportDialog(this, String.valueOf(probId), "");
		report.show();
	}
	
	// ===========================================
	// 버튼 : 폰트크기 증가 및 감소
	// ===========================================
	public void onClick_btnResize(View view) {
		// Compares by identity: only plusButton enlarges the font, and any other view wired to
		// this handler shrinks it.
		if (view == plusButton)
			problemController.resizeFont(1);
		else
			problemController.resizeFont(-1);
	}
	
	// ===========================================
	// 버튼 : 정답표
	// ===========================================
	public void onClick_btnSheet(View view) {
		// Refreshes progress for the currently selected time, since timeNo can change after
		// onCreate.
		answerSheet.showProgress(timeNo);
		answerSheet.show();
	}
	
	// ===========================================
	// 프로그램 시작점
	// ===========================================
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_problem);

		// 설정값 읽기
		AppSettings.loadSettings(this);
		
		// 객체할당
		adBanner = new FooterAd(this);
		mediumAd = new MediumAd(this);
		buttonAd = new ButtonAd(this);
		dbHelper = new LicenseDbHelper(this);
		// The database must be open before loadTimeSpinner, which queries it.
		database = dbHelper.getReadableDatabase();

		// 컨트롤 할당
		timeSpinner = findViewById(R.id.spnTime);
		timeSpinner.setVisibility(View.VISIBLE);
		modeButton = findViewById(R.id.btnMode);
		plusButton = findViewById(R.id.btnPlus);
		
		// Created before loadTimeSpinner because the spinner listener calls loadProblem, which
		// uses the controller.
		problemController = new ProblemController(this, 1);
		
		// 회차 스피너 로딩
		loadTimeSpinner();

		answerSheet = new ProblemSheet(this, 1);
		// Uses the timeNo chosen by loadTimeSpinner.
		answerSheet.showProgress(timeNo);

		// 전에 선택한 문항번호 불러오기
		SharedPreferences sharePrefs = getSharedPreferences("data", Context.MODE_PRIVATE);
		// Reads the saved item for the chosen time; the spinner listener reads the same key again
		// when it fires.
		probNo = sharePrefs.getInt("prob_no" + AppSettings.licenseCode + timeNo, 1);

		// 풀기모드(quizMode)값 불러오기
		problemController.quizMode = sharePrefs.getInt("study_mode", 1);
		if (problemController.quizMode == 1)
			modeButton.setText("정답모드");
		else
			modeButton.setText("풀기모드");
	}
	
	// ===========================================
	// 객체삭제
	// ===========================================
	@Override
	protected void onDestroy() {
		// Closes the controller and sheet before dbHelper, then stops ads and timers and drops
		// view references.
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
		// Ad refresh and the button ad timer stop while the screen is hidden and restart in
		// onResume.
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
