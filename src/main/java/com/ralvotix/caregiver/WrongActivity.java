/*
 * Lists past test attempts for the current license code, newest first, from licen_test. The user
 * can check rows and delete them from both licen_test and licen_test_detail, or open
 * ResultActivity for a row. The single tests list is shared by the activity, the adapter and the
 * delete code: row checkboxes and chkAll write WrongTest.checked, and the delete button reads it.
 * The banner pauses and resumes with the lifecycle, and a RESULT_OK from a child activity triggers
 * the popup's cooldown check.
 */
package com.ralvotix.caregiver;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ads.FooterAd;

import ads.PopupAd;

import app.license.AppSettings;

import app.license.ConfirmDialogs;

import license.LicenseDbHelper;

import java.util.ArrayList;

// * 시험 날짜, 점수, 합격 여부 표시
// * 시험 삭제 및 체크 기능
public class WrongActivity extends Activity {
	/**
	 * Opened in onCreate and kept open for the delete statements, and dbHelper is closed in
	 * onDestroy.
	 */
	private SQLiteDatabase db;
	private LicenseDbHelper dbHelper;
	
	private ListView listView = null;
	private CheckBox chkAll;
	private WrongAdapter adapter;
	
	/**
	 * The same instance backs the adapter, so removals and checked changes show after
	 * notifyDataSetChanged.
	 */
	private ArrayList<WrongTest> tests = new ArrayList<WrongTest>();
	/**
	 * Built as a comma-prefixed list of quoted dates, e.g. two checked rows d1 and d2 give
	 * ",'d1','d2'".
	 */
	private String selectedIds;
	private String lastSql = "";
	
	private FooterAd adBanner;
	private PopupAd popupAd;
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	// 1. 생명주기 (Lifecycle)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wrong);
		
		// Loaded before the query, which reads AppSettings.licenseCode, and before the adapter,
		// which reads AppSettings.problemCount.
		AppSettings.loadSettings(this);
		
		// 체크박스 초기화 및 광고 설정
		chkAll = findViewById(R.id.chkAll);
		adBanner = new FooterAd(this);
		popupAd = new PopupAd(this);
		
		// DB 연결
		dbHelper = new LicenseDbHelper(this);
		db = dbHelper.getReadableDatabase();
		
		lastSql = "SELECT test_dt, gubun, tot_score, scaled_score, pass_yn FROM licen_test"
				+ " WHERE license_cd = '" + AppSettings.licenseCode + "' ORDER BY test_dt desc"; 
		Cursor cursor = db.rawQuery(lastSql, null);
		WrongTest test;
		
		// Columns are read by index in SELECT order, and an empty result leaves the list empty.
		while (cursor.moveToNext()) {
			test = new WrongTest();
			test.testDate = cursor.getString(0);
			test.gubun = cursor.getString(1);
			test.totalScore = cursor.getString(2);
			test.scaledScore = cursor.getString(3);
			test.passYn = cursor.getString(4);
			tests.add(test);
		}
		cursor.close();
				
		adapter = new WrongAdapter(this, R.layout.list_wrong, tests);
		
		listView = findViewById(R.id.list);
		listView.setAdapter(adapter);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes tests directly because tests is the adapter's backing list.
				WrongTest test = tests.get(position);
				
				Intent intent = new Intent(WrongActivity.this, ResultActivity.class);
				intent.putExtra("test_dt", test.testDate);
				intent.putExtra("tot_score", test.totalScore);
				intent.putExtra("scaled_score", test.scaledScore);
				// Request code 0 is not checked, and onActivityResult switches only on resultCode.
				startActivityForResult(intent, 0);
			}
		});
		
	}
	
	@Override
	protected void onPause () {
		// Banner refresh stops while the screen is not in front and restarts in onResume.
		adBanner.pauseRefresh();
		
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		adBanner.resumeRefresh();
		
		super.onResume();
	}
	
	@Override
	protected void onDestroy () {
		dbHelper.close();
		
		popupAd.onResume();
		
		System.gc();
		super.onDestroy();
	}
	////////////////////////////////////////////////////////////////////////////////////////////////
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	// 2. 버튼 클릭 (onClick)
	public void onClick_btnBack(View v) {
		onBackPressed();
	}
	
	public void onClick_btnDel(View v) {
		// Reset on every click so dates from an earlier attempt are not carried over.
		selectedIds = "";
		for (int i=0; i<tests.size(); i++) {
			WrongTest test= tests.get(i);
			// The flag is the string "true" or "false", not a boolean.
			if (test.checked.equals("true"))
				selectedIds = selectedIds + ",'" + test.testDate + "'";
		}
		
		// An empty string means no row is checked, so the user is prompted to select a test and
		// nothing is deleted.
		if (selectedIds.length() == 0) {
			ConfirmDialogs.showMessage(this, "삭제할 시험을 선택하세요.");
			return;
		}
		
		ConfirmDialogs.showConfirm(this, R.string.confirm_delete, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Runs only after the user confirms, and substring(1) drops the leading comma, so
				// ",'d1','d2'" becomes IN ('d1','d2').
				lastSql = "DELETE FROM licen_test WHERE license_cd = '" + AppSettings.licenseCode 
						+ "' AND test_dt IN (" + selectedIds.substring(1) + ")";
				db.execSQL(lastSql);
				
				// Detail rows for the same dates are removed with the same list.
				lastSql = "DELETE FROM licen_test_detail WHERE license_cd = '" + AppSettings.licenseCode
						+ "' AND test_dt IN (" + selectedIds.substring(1) + ")";
				db.execSQL(lastSql);
				
				// Iterates backward so each removal does not shift the indexes still to be
				// visited.
				for (int i=tests.size()-1; i>=0; i--)
					if (tests.get(i).checked.equals("true"))
						tests.remove(i);
				
				adapter.notifyDataSetChanged();
				
				Toast.makeText(WrongActivity.this, R.string.inform_delete, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	public void onClick_chkAll(View v) {
		for (int i=0; i<tests.size(); i++)
			tests.get(i).checked = "" + chkAll.isChecked();
		
		adapter.notifyDataSetChanged();
	}
	
	public void onBackPressed() {
		// Returns the activity's own intent with RESULT_OK to the caller.
		setResult(RESULT_OK, getIntent());
		super.onBackPressed();
	}
	////////////////////////////////////////////////////////////////////////////////////////////////
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	// 3. 기타 (Utility)
	private class WrongTest {
		String testDate;
		String gubun;
		String totalScore;
		String scaledScore;
		String passYn; 
		
		String checked = "false";
	}
	
	private class WrongAdapter extends ArrayAdapter<WrongTest> {
		/**
		 * Reassigned on each getView call, so these fields only point at the most recently bound
		 * row.
		 */
		ImageView viewButton;
		ImageView passImage;
		TextView dateView;
		TextView scoreView;
		CheckBox checkBox;

		ArrayList<WrongTest> items;
		LayoutInflater inflater;
		int layoutRes;
		
		public WrongAdapter(Context context, int layoutResId, ArrayList<WrongTest> objects) {
			super(context, layoutResId, objects);
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			items = objects;
			layoutRes = layoutResId;
		}
		
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;

			// Recycled rows are reused, and a new row is inflated only when none is offered.
			if (v == null)
				v = inflater.inflate(layoutRes, null);

			final WrongTest test = this.items.get(position);

			if (test != null) {
				checkBox = v.findViewById(R.id.chkSel);
				dateView = v.findViewById(R.id.txtDate);
				scoreView = v.findViewById(R.id.txtScore);
				passImage = v.findViewById(R.id.imgPass);
				viewButton = v.findViewById(R.id.btnView);
				
				// Shows characters 2 through 15 and needs testDate to be at least 16 characters
				// long.
				dateView.setText(test.testDate.substring(2,16));
				// Shown as the scaled score followed by the total score over
				// AppSettings.problemCount.
				scoreView.setText(test.scaledScore + "점 (" + test.totalScore + "/" + AppSettings.problemCount+")");
				
				// Only "Y" shows the pass icon, and any other value shows the blank image.
				passImage.setImageResource(test.passYn.equals("Y")? 
						R.drawable.ic_pass : R.drawable.blank);
				
				// Set from the model each time because a recycled row may still show another row's
				// state.
				checkBox.setChecked(test.checked.equals("true"));
				checkBox.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Here this refers to the listener, so items and position are the values
						// stored by init.
						WrongTest test = this.items.get(position);
						test.checked = "" + ((CheckBox) v).isChecked();
						this.items.set(position, test);
					}

					ArrayList<WrongTest> items;
					int position;

					// Stores the row's list and position in the listener and returns it, so the
					// listener can be built and configured in one expression.
					public View.OnClickListener init(ArrayList<WrongTest> items, int position) {
						this.items = items;
						this.position = position;
						return this;
					}
				}.init(this.items, position));

				// Opens the same ResultActivity with the same extras as tapping the list row.
				viewButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						WrongTest test = this.items.get(position);
						
						Intent intent = new Intent(WrongActivity.this, ResultActivity.class);
						intent.putExtra("test_dt", test.testDate);
						intent.putExtra("tot_score", test.totalScore);
						intent.putExtra("scaled_score", test.scaledScore);
						startActivityForResult(intent, 0);
					}
					
					ArrayList<WrongTest> items;
					int position;

					public View.OnClickListener init(ArrayList<WrongTest> items, int position) {
						this.items = items;
						this.position = position;
						return this;
					}
				}.init(this.items, position));
			}
			return v;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, and other result codes are ignored.
		switch (resultCode) {	
		case RESULT_OK:
			popupAd.checkAdCooldown();
			
			break;
		}
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////
}
