/*
 * Runs the second splash step: a zero-delay timer checks the network and, when online, asks the
 * server for program info (task 1), which fills the notice fields, the newest version and the ad
 * sequences. Then it fires the problem, exam-round and correct-rate syncs (tasks 3, 4, 5) and a
 * login or registration (21 or 2), and schedules MainActivity one second later. It does this
 * either directly or after the user declines the update prompt that appears when the server
 * reports a newer version. Every reply comes back through onSuccess or onError, keyed by task id.
 * The three sync savers upsert rows into SQLite in one transaction each and store a per-table
 * upd_dt in the "data" preferences, which the next request sends. Offline, or when task 1 fails or
 * returns nothing, it goes straight to MainActivity with empty notice extras.
 */
package com.ralvotix.caregiver;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import ads.FooterAd;
import ads.MediumAd;

import app.license.AppSettings;
import app.license.ConfirmDialogs;
import license.LicenseDbHelper;
import app.license.PostRequestTask;
import app.license.ResourceTables;
import app.license.ResponseListener;
import app.license.ViewCleaner;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class Intro2Activity extends Activity implements ResponseListener {
	/**
	 * Notice fields copied from the program-info reply and forwarded to MainActivity as extras;
	 * they stay empty when that reply never arrives.
	 */
	private String ma_notice_no = "";
	private String ma_notice_img = "";
	private String ma_notice_link = "";
	private String ma_notice_today = "";
	private String ma_notice_msg = "";
	
	/**
	 * Starts MainActivity after a 1000 ms delay on a fresh Timer thread and finishes this
	 * activity; the notice fields are read when the task runs, not when it is scheduled.
	 */
	private void goToMain(){
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			public void run() {
				// A one-shot: cancelling the timer lets its thread end after this run.
				timer.cancel();
				Intent mainIntent = new Intent(Intro2Activity.this, MainActivity.class);
				mainIntent.putExtra("notice_no", ma_notice_no);
				mainIntent.putExtra("notice_img", ma_notice_img);
				mainIntent.putExtra("notice_link", ma_notice_link);
				mainIntent.putExtra("notice_today", ma_notice_today);
				mainIntent.putExtra("notice_msg", ma_notice_msg);
				
				startActivity(mainIntent);
				finish();
			}
		};
		
		timer.schedule(task, 1000);
	}
	
	/**
	 * Sends a login (task 21, app_login.php) when a system id is already known, otherwise a
	 * registration (task 2, app_new.php) whose reply storeSysId saves. onSuccess and onError have
	 * no branch for task 21, so the login reply changes nothing here.
	 */
	private void requestLogin(){
		if(AppSettings.systemId.length() > 0) {
			SharedPreferences pref = getSharedPreferences("data", Activity.MODE_PRIVATE);
			// The stored point total is sent as a string, "0" when none was saved.
			String point = String.valueOf(pref.getInt("my_point", 0));
			
			String[] keys = {"sid", "ver", "lcd", "point"};
			String[] values = {AppSettings.systemId, String.valueOf(AppSettings.versionCode), AppSettings.licenseCode, point};
			
			PostRequestTask task = new PostRequestTask(21, this, "app_login.php", keys, values);
			task.execute();
		}else {
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			// Registration reports the network country ISO code from the telephony service along
			// with the device model and SDK.
			String country_code = tm.getNetworkCountryIso().toString();
			
			String[] keys = {"state", "ver", "model", "sdk", "passid", "country", "lcd"};
			String[] values = {"K1", String.valueOf(AppSettings.versionCode), Build.MODEL, Build.VERSION.SDK, "", country_code, AppSettings.licenseCode};
			
			PostRequestTask task = new PostRequestTask(2, this, "app_new.php", keys, values);
			task.execute();
		}		
	}
	
	/**
	 * Takes the first field of the registration reply as the new system id; the literal string
	 * "null" leaves the current id unchanged. The current id is written to the "sys_id" preference
	 * either way, which IntroActivity reads on the next launch.
	 */
	private void storeSysId(String[] data){
		if(data != null){
			if(!data[0].equals("null")) {
				AppSettings.systemId = data[0];
			}
			SharedPreferences pref = getSharedPreferences("data", Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("sys_id", AppSettings.systemId);
			editor.commit();
		}
	}
	
	/**
	 * Program info is requested with the first entry of ResourceTables.licenseCodes, not the
	 * selected AppSettings.licenseCode; the reply comes back as task 1.
	 */
	private void requestProgramInfo(){
		String[] keys = {"state", "lcd"};
		String[] values = {"K1", ResourceTables.licenseCodes[0]};
		
		PostRequestTask task = new PostRequestTask(1, this, "get_pgminfo.php", keys, values);
		task.execute();
	}
	
	/**
	 * Expects at least 12 fields: index 0 is ignored, 1 to 5 are notice fields, 6 is the newest
	 * version code, 7 is an interval in seconds, and 8 to 11 are the footer and medium ad
	 * sequences.
	 */
	private void applyProgramInfo(String[] data) {
		if(data != null) {
			ma_notice_no = data[1];
			ma_notice_msg = data[2];
			ma_notice_img = data[3];
			ma_notice_link = data[4];
			ma_notice_today = data[5];
			
			AppSettings.newestVersion = Integer.parseInt(data[6]);
			// Converts seconds to milliseconds, e.g. "30" becomes 30000; fields 6 and 7 must be
			// integer strings or parseInt throws.
			AppSettings.intervalMillis = Integer.parseInt(data[7])*1000;
			FooterAd.mediaSequence = data[8];
			FooterAd.intervalSequence = data[9];
			MediumAd.mediaSequence = data[10];
			MediumAd.intervalSequence = data[11];
		}	
		
		Log.d("Common.my_version=", String.valueOf(AppSettings.versionCode));
		Log.d("Common.new_version=", String.valueOf(AppSettings.newestVersion));
		if(data != null && AppSettings.newestVersion > AppSettings.versionCode) { // 강제 업데이트     
			int resId = R.string.alert_update; 
			
			// Confirming opens the store page for this package and finishes without going to
			// MainActivity; declining runs the same syncs and navigation as the else branch.
			ConfirmDialogs.showConfirm(this, resId, 
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ralvotix.caregiver"));
		                	// With no app to handle the market URI, the exception is ignored and
		                	// the activity still finishes.
		                	try {
		                		startActivity(intent);
		                	} catch (ActivityNotFoundException e) {
		                	}
								
		                	finish();			
		                }
		            }, 
	                new DialogInterface.OnClickListener() {
	                	public void onClick(DialogInterface dialog, int whichButton) {
								requestProblems();
								requestTimeProblems();
								requestCorrectRates();
								requestLogin();
								goToMain();
	                		}
	                	}
	            );
	            
		}else{
			requestProblems();
			requestTimeProblems();
			requestCorrectRates();	
			requestLogin();
			goToMain();
		}
	}
	
	/**
	 * Asks for problems changed since the saved prob_upd_dt, using a fixed default before the
	 * first sync; the reply arrives as task 3.
	 */
	private void requestProblems(){
		SharedPreferences pref = getSharedPreferences("data", Activity.MODE_PRIVATE);
		String upd_dt = pref.getString("prob_upd_dt", "2024-11-28 00:00:00");
		
		String[] keys = {"upd_dt"};
		String[] values = {upd_dt};
			
		PostRequestTask task = new PostRequestTask(3, this, "get_prob_all_new.php", keys, values);
		task.execute();
	}
		
	/**
	 * Each reply row holds 31 strings: the first 30 bind in order to the 30 placeholders of either
	 * statement, and the last is a timestamp. Fields 28 and 29 are license_cd and prob_id, used
	 * both to check for an existing row and as the WHERE or final INSERT values.
	 */
	private void saveProblems(Vector<String[]> data) {
		SQLiteOpenHelper mHelper = new LicenseDbHelper(this);
		SQLiteDatabase mDB = mHelper.getReadableDatabase(); 
	
		if(data != null){
			String s_max_dt = "";
			try {
				mDB.beginTransaction();
		    	
				for(int i=0; i<data.size(); i++) {    
					// Copies all but the last field, so a 31-field row yields item[0] through
					// item[29].
					Object[] item = new Object[data.get(i).length - 1];
					s_max_dt = data.get(i)[data.get(i).length - 1];
					for(int j=0; j<item.length; j++) {
						item[j] = data.get(i)[j];

					}
					
					boolean update = false;
					// count(*) always yields one row, so update becomes true exactly when a row
					// with this key exists.
					Cursor cur = mDB.rawQuery("SELECT count(*) FROM licen_prob WHERE license_cd = ? AND prob_id = ?",
							new String[] {String.valueOf(item[28]), String.valueOf(item[29])});
					while(cur.moveToNext()) {
						if(cur.getInt(0) > 0) {
							update = true; 
						}
					}
					
						
					String sql = "";
					if(update) {
						sql = "UPDATE licen_prob SET " +
								"time_no = ?, prob_no = ?, type_id = ?, subject_cd = ?, question = ?, question2 = ?, " +
								"exam_01 = ?, exam_02 = ?, exam_03 = ?, exam_04 = ?, exam_05 = ?, correct = ?, image_no = ?, " +
								"image_01 = ?, image_02 = ?, image_03 = ?, image_04 = ?, image_05 = ?, " +
								"comment = ?, cmt_01 = ?, cmt_02 = ?, cmt_03 = ?, cmt_04 = ?, cmt_05 = ?, " +
								"exam_seq = ?, index_cd = ?, keyword = ?, use_yn = ? " +
								"WHERE license_cd = ? AND prob_id = ?";
					}else {
						// New rows start unbookmarked with zeroed counters; the UPDATE branch
						// leaves those columns alone, so local progress survives a re-sync.
						sql = "INSERT INTO licen_prob (" +
								"time_no, prob_no, type_id, subject_cd, question, question2, " +
								"exam_01, exam_02, exam_03, exam_04, exam_05, correct, image_no, " +
								"image_01, image_02, image_03, image_04, image_05, " + 
								"comment, cmt_01, cmt_02, cmt_03, cmt_04, cmt_05, " +
								"exam_seq, index_cd, keyword, use_yn, " +
								"bookmark, show_cnt, test_cnt, wrong_cnt, license_cd, prob_id) " +
								"VALUES (" +
								"?, ?, ?, ?, ?, ?, " + 
								"?, ?, ?, ?, ?, ?, ?, " + 
								"?, ?, ?, ?, ?, " + 
								"?, ?, ?, ?, ?, ?, " +
								"?, ?, ?, ?, 'N', 0, 0, 0, ?, ?)";
					}      
					
					cur.close();	
					
					mDB.execSQL(sql, item);	
				}
				
				// Only reached when every row executed. An SQLException skips it, so
				// endTransaction rolls back all rows and the return leaves prob_upd_dt unchanged,
				// and the next start requests the same range again.
				mDB.setTransactionSuccessful();
		    } catch (SQLException e) {
		    	return;
		    } finally {
		    	mDB.endTransaction();
		    	mHelper.close();
		    }
			
			mHelper.close();
			
			SharedPreferences pref = getSharedPreferences("data", Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			// The last row's timestamp, not a computed maximum, becomes the next request's upd_dt.
			editor.putString("prob_upd_dt", s_max_dt);
			editor.commit();	        		      
		}else {
			mHelper.close();
    	}   	
	}
	
	/**
	 * Requests correct rates for the selected license changed since correct_upd_dt; the reply
	 * arrives as task 5.
	 */
	private void requestCorrectRates(){
		SharedPreferences pref = getSharedPreferences("data", Activity.MODE_PRIVATE);
		String upd_dt = pref.getString("correct_upd_dt", "2024-06-01 00:00:00");
		
		String[] keys = {"upd_dt", "lcd"};
		String[] values = {upd_dt, AppSettings.licenseCode};
			
		PostRequestTask task = new PostRequestTask(5, this, "get_prob_correct.php", keys, values);
		task.execute();
	}
		
	/**
	 * Uses the same upsert pattern as saveProblems with 4-field rows: rate_correct, license_cd,
	 * prob_id, then the timestamp. Both statements bind those three in the same order, so one item
	 * array serves either.
	 */
	private void saveCorrectRates(Vector<String[]> data) {
		SQLiteOpenHelper mHelper = new LicenseDbHelper(this);
		SQLiteDatabase mDB = mHelper.getReadableDatabase(); 
	
		if(data != null){
			String s_max_dt = "";
			try {
				mDB.beginTransaction();
		    	
				for(int i=0; i<data.size(); i++) {    
					Object[] item = new Object[data.get(i).length - 1];
					s_max_dt = data.get(i)[data.get(i).length - 1];
					for(int j=0; j<item.length; j++) {
						item[j] = data.get(i)[j];

					}
					
					boolean update = false;
					Cursor cur = mDB.rawQuery("SELECT count(*) FROM licen_prob_correct WHERE license_cd = ? AND prob_id = ?",
							new String[] {String.valueOf(item[1]), String.valueOf(item[2])});
					while(cur.moveToNext()) {
						if(cur.getInt(0) > 0) {
							update = true; 
						}
					}
					
						
					String sql = "";
					if(update) {
						sql = "UPDATE licen_prob_correct SET rate_correct = ? WHERE license_cd = ? AND prob_id = ?";
					}else {
						sql = "INSERT INTO licen_prob_correct (rate_correct, license_cd, prob_id) VALUES (?, ?, ?)";
					}      
					
					cur.close();	
					
					mDB.execSQL(sql, item);	
				}
				
				// Skipped on SQLException, which rolls back the batch and keeps the old
				// correct_upd_dt.
				mDB.setTransactionSuccessful();
		    } catch (SQLException e) {
		    	return;
		    } finally {
		    	mDB.endTransaction();
		    	mHelper.close();
		    }
			
			mHelper.close();
			
			SharedPreferences pref = getSharedPreferences("data", Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("correct_upd_dt", s_max_dt);
			editor.commit();	        		      
		}else {
			mHelper.close();
    	}   	
	}
	
	/**
	 * Requests exam-round info changed since time_upd_dt; the reply arrives as task 4.
	 */
	private void requestTimeProblems(){
		SharedPreferences pref = getSharedPreferences("data", Activity.MODE_PRIVATE);
		String upd_dt = pref.getString("time_upd_dt", "2024-10-15 00:00:00");
		
		String[] keys = {"upd_dt"};
		String[] values = {upd_dt};
			
		PostRequestTask task = new PostRequestTask(4, this, "get_prob_time_new.php", keys, values);
		task.execute();
	}
			
	/**
	 * Upserts 6-field rows into licen_prob_time: time_info, memo, sort_key, license_cd, time_no,
	 * then the timestamp; license_cd and time_no form the lookup key.
	 */
	private void saveTimeProblems(Vector<String[]> data) {
		SQLiteOpenHelper mHelper = new LicenseDbHelper(this);
		SQLiteDatabase mDB = mHelper.getReadableDatabase(); 

		if(data != null){
			String s_max_dt = "";
			try {
			    mDB.beginTransaction();
			    	
				for(int i=0; i<data.size(); i++) {    
					Object[] item = new Object[data.get(i).length - 1];
					s_max_dt = data.get(i)[data.get(i).length - 1];
					for(int j=0; j<item.length; j++) {
						item[j] = data.get(i)[j];

					}
					
					boolean update = false;
					Cursor cur = mDB.rawQuery("SELECT count(*) FROM licen_prob_time WHERE license_cd = ? AND time_no = ?",
							new String[] {String.valueOf(item[3]), String.valueOf(item[4])});
					while(cur.moveToNext()) {
						if(cur.getInt(0) > 0) {
							update = true;	
						}
					}
					
						
					String sql = "";
					if(update) {
						sql = "UPDATE licen_prob_time " +
							  "  SET time_info = ?, memo = ?, sort_key = ? " +
							  "WHERE license_cd = ? AND time_no = ?";
							
					} else {
						sql = "INSERT INTO licen_prob_time (" +
						  	  "time_info, memo, sort_key, license_cd, time_no) " +
						 	  "VALUES (?, ?, ?, ?, ?)";
					}      
						
					cur.close();	

					mDB.execSQL(sql, item);	
				}
					
				// Skipped on SQLException, which rolls back the batch and keeps the old
				// time_upd_dt.
				mDB.setTransactionSuccessful();
		    } catch (SQLException e) {
		    	return;
			} finally {
				mDB.endTransaction();
			    mHelper.close();
			}
				
			mHelper.close();
				
			SharedPreferences pref = getSharedPreferences("data", Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("time_upd_dt", s_max_dt);
			editor.commit();	        
		}else {
			mHelper.close();
	    }
	}
	
	/**
	 * Runs on the Timer thread scheduled in onCreate. Without a network no request is made and
	 * MainActivity opens after the usual delay.
	 */
	private void startLoading(){
		if(PostRequestTask.isNetworkAvailable(this)){
			requestProgramInfo();
		}else{	
			goToMain();
		}
	}
	
	/**
	 * Dispatches replies by task id. An empty result does nothing except for task 1, where it
	 * still moves on to MainActivity; tasks 1 and 2 use only the first row.
	 */
	@Override
	public void onSuccess(int task_id, Vector<String[]> result){		
		if(task_id == 1){
			if(result.size() > 0){
				applyProgramInfo(result.get(0));
			}else{
				goToMain();
			}	
		} else if(task_id == 2){
			if(result.size() > 0){
				storeSysId(result.get(0));
			}
		} else if(task_id == 3){
			if(result.size() > 0){
				saveProblems(result);
			}
		} else if(task_id == 4){
			if(result.size() > 0){
				saveTimeProblems(result);
			}
		} else if(task_id == 5){
			if(result.size() > 0){
				saveCorrectRates(result);
			}
		}
	}
		
	/**
	 * Only a failed program-info request is handled, by moving on to MainActivity. Failed syncs or
	 * registration are dropped, and the next launch sends the same saved timestamps again.
	 */
	@Override
	public void onError(int task_id, String err_msg){
		if(task_id == 1){
			goToMain();
		}		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_intro);
		
		// The zero-delay timer moves startLoading off the UI thread; cancelling inside the task
		// ends the timer thread after its single run.
		final Timer timer = new Timer();
		TimerTask works = new TimerTask() {
			public void run() {
				timer.cancel();
				startLoading();
			}
		};
		
		timer.schedule(works, 0);
	}
	
	@Override
	protected void onDestroy() {
	    // Passes the content root to ViewCleaner.recycleView before requesting garbage collection.
	    ViewCleaner.recycleView(this, android.R.id.content);
	    System.gc();
	    
	    super.onDestroy();
	}
}
