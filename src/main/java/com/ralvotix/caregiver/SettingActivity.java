/*
 * Settings screen for the current license. Two switches store the sound and auto-next flags in the
 * "data" preferences file as soon as they are flipped. Two reset buttons ask for confirmation
 * through ConfirmDialogs before changing licen_prob and the matching preference keys. The study
 * reset clears the same prob_no and time_no keys ProblemActivity uses to resume, and zeroes
 * show_cnt, which its time labels count. Another button opens the privacy page in a browser.
 */
package com.ralvotix.caregiver;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import ads.FooterAd;

import app.license.AppSettings;
import app.license.ConfirmDialogs;
import license.LicenseDbHelper;
import app.license.ResourceTables;
import app.license.ViewCleaner;

// 환경설정
public class SettingActivity extends Activity {
	// 컨트롤변수
	Switch soundSwitch;
	Switch autoNextSwitch;
	// 객체변수
	private LicenseDbHelper dbHelper;
	/**
	 * Opened in onCreate; both reset listeners use it only on clicks after onCreate has returned.
	 */
	private SQLiteDatabase database;
	private FooterAd adBanner;
	
	// ===========================================
	// 버튼 : 뒤로가기
	// ===========================================
	public void onClick_btnBack(View view) {
		onBackPressed();
	}
	
	// ===========================================
	// 버튼 : 저작권 확인
	// ===========================================
	public void onClick_btnCopyright(View view) {
		ConfirmDialogs.showMessage(this, "이미지 출처\n - freepik");
	}

	// ===========================================
	// 버튼 : 도움말
	// ===========================================
	public void onClick_btnHelp(View view) {
	}
	
	// ===========================================
	// 버튼 : 즐겨찾기 초기화
	// ===========================================
	public void onClick_btnInitBmark(View view) {
		// 선택 대화상자 리스너
		DialogInterface.OnClickListener ynDialogListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Clears bookmarks for the current license only, leaving other licenses untouched.
				// The which argument is not checked, so this runs whenever ConfirmDialogs calls
				// the listener.
				String query = "UPDATE licen_prob SET bookmark = '' WHERE license_cd = '" + AppSettings.licenseCode + "'";
				database.execSQL(query);
				// 북마크 위치(idx_bmark) 삭제
				SharedPreferences sharePrefs = getSharedPreferences("data", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharePrefs.edit();
				// The stored bookmark position for this license is removed too, so it cannot point
				// into bookmarks that no longer exist.
				editor.remove("idx_bmark" + AppSettings.licenseCode);
				editor.commit();
				
				ConfirmDialogs.showMessage(SettingActivity.this, "즐겨찾기가 초기화 되었습니다.");
			}
		};
		ConfirmDialogs.showConfirm(this, "[" + ResourceTables.licenseLabels[AppSettings.licenseIndex] + "]\n즐겨찾기를 초기화 하시겠습니까?", ynDialogListener);
	}
	
	// ===========================================
	// 버튼 : 기출문제 학습정보 초기화
	// ===========================================
	public void onClick_btnInitStudy(View view) {
		// 선택 대화상자 리스너
		DialogInterface.OnClickListener ynDialogListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Zeroing show_cnt resets the shown counts the problem screen lists per time.
				String query = "UPDATE licen_prob SET show_cnt = 0 WHERE license_cd = '" + AppSettings.licenseCode + "'";
				database.execSQL(query);
				// 마지막 응시한 회차 초기화
				SharedPreferences sharePrefs = getSharedPreferences("data", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharePrefs.edit();
				// Per-time item keys are prob_no plus license code plus time number, so every time
				// of this license is listed to remove its key; a time not in licen_prob_time keeps
				// its key.
				query = "SELECT time_no FROM licen_prob_time WHERE license_cd = '" + AppSettings.licenseCode + "'";
				Cursor cursor = database.rawQuery(query, null);
				while (cursor.moveToNext()) {
					String timeNo = cursor.getString(0);
					editor.remove("prob_no" + AppSettings.licenseCode + timeNo);  // 회차번호별 응시이력 삭제
				}
				cursor.close();
				// Without a saved time, the problem screen falls back to its first listed time,
				// and without item keys it starts at item 1.
				editor.remove("time_no" + AppSettings.licenseCode);  // 마지막 응시한 회차번호 삭제
				editor.commit();
				
				ConfirmDialogs.showMessage(SettingActivity.this, "기출문제 학습정보가 초기화 되었습니다.");
			}
		};
		
		ConfirmDialogs.showConfirm(this, "[" + ResourceTables.licenseLabels[AppSettings.licenseIndex] + "]\n기출문제 학습정보를 초기화 하시겠습니까?", ynDialogListener);
	}

	// ===========================================
	// 버튼 : 정보문의
	// ===========================================
	public void onClick_btnInquiry(View view) {
	}
	
	// ===========================================
	// 버튼 : 자격증별 공지사항
	// ===========================================
	public void onClick_btnNotice(View view) {
	}
	
	// ===========================================
	// 버튼 : 개인정보 취급방침
	// ===========================================
	public void onClick_btnPrivacy(View view) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// ACTION_VIEW hands the page to an app that handles web links; startActivity throws if no
		// such app is installed.
		intent.setData(Uri.parse("https://app.example/policy/privacy.html"));
		startActivity(intent);
	}
	
	// ===========================================
	// 프로그램 시작
	// ===========================================
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		// 설정값 읽기
		AppSettings.loadSettings(this);

		// Final so the switch listeners can capture it.
		final SharedPreferences prefs = getSharedPreferences("data", Context.MODE_PRIVATE);
		
		// 컨트롤 할당
		soundSwitch = findViewById(R.id.swSound);
		autoNextSwitch = findViewById(R.id.swAutoNext);
		
		// 컨트롤에 설정값 쓰기
		soundSwitch.setChecked(AppSettings.soundEnabled);
		// Both switches get their state before any listener is attached, so filling them writes
		// nothing back.
		autoNextSwitch.setChecked(AppSettings.autoNext);
		// 스위치 함수 할당
		soundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences.Editor editor = prefs.edit();
				// AppSettings.soundEnabled is not updated here; only the stored preference
				// changes.
				editor.putBoolean("sound_effect", isChecked);
				editor.commit();
			}
		});
		autoNextSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences.Editor editor = prefs.edit();
				// Same pattern as the sound switch: only the stored preference changes, not
				// AppSettings.autoNext.
				editor.putBoolean("auto_next", isChecked);
				editor.commit();
			}
		});
		
		// 객체생성
		dbHelper = new LicenseDbHelper(this);
		// Opened here; the reset listeners reach it only on later clicks.
		database = dbHelper.getReadableDatabase();
		// 배너 광고 생성
		adBanner = new FooterAd(this);
		
		// 화면에 버전 정보 표시
		TextView versionView = findViewById(R.id.txtVersion);
		versionView.setText("1.0.7");
	}

	// ===========================================
	// 객체삭제
	// ===========================================
	@Override
	protected void onDestroy() {
		// Closes the database, then drops the banner and view references.
		dbHelper.close();
		adBanner.destroy();
		ViewCleaner.recycleView(this, android.R.id.content);
		System.gc();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Banner refresh stops while hidden and restarts in onResume.
		adBanner.pauseRefresh();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		adBanner.resumeRefresh();
	}
}
