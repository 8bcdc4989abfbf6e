/*
 * Performs first-stage startup: initializes the ads and Kakao SDKs, records screen size and scale
 * into AppSettings and preferences, and loads the version code, the saved system id and the
 * selected license code. It then hands over to Intro2Activity, which reads these AppSettings
 * values, so they must be set here first.
 */
package com.ralvotix.caregiver;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.kakao.sdk.common.KakaoSdk;

import app.license.AppSettings;
import app.license.ResourceTables;
import app.license.ViewCleaner;

import java.util.Timer;
import java.util.TimerTask;

public class IntroActivity extends Activity {
	private Dialog loadingDialog = null;
	
	/**
	 * Starts Intro2Activity from a zero-delay Timer thread and finishes this one, so it does not
	 * stay on the back stack.
	 */
	private void goToIntro2(){
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			public void run() {
				// A one-shot: cancelling the timer lets its thread end after this run.
				timer.cancel();
				Intent intro2_intent = new Intent(IntroActivity.this, Intro2Activity.class);
				startActivity(intro2_intent);
				finish();
			}
		};
		
		timer.schedule(task, 0);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_intro);
		
		MobileAds.initialize(this,
				new OnInitializationCompleteListener() {
					@Override
					public void onInitializationComplete(InitializationStatus status) {
					}
				});

		KakaoSdk.init(this, getString(R.string.kakao_app_key));

		SharedPreferences pref = getSharedPreferences("data", Activity.MODE_PRIVATE);
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		AppSettings.screenWidth = metrics.widthPixels;
		AppSettings.screenHeight = metrics.heightPixels;
		
		// Only screens narrower than 3:4 get a scaleFactor. For example, 1080x2340 at density 3
		// gives 1080/480/3 = 0.75. Otherwise scaleFactor keeps its earlier value.
		float aspectRatio = (float)AppSettings.screenWidth/AppSettings.screenHeight;
		if(aspectRatio < 0.75){
			AppSettings.scaleFactor = (float)AppSettings.screenWidth/480/metrics.density;
		}
		
		SharedPreferences.Editor editor = pref.edit();
		// Screen width and height are persisted in the "data" preferences.
		editor.putInt("width", AppSettings.screenWidth);
		editor.putInt("height", AppSettings.screenHeight);
		editor.commit();
		
		try{
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			// If the package lookup fails, versionCode keeps its earlier value.
			AppSettings.versionCode = pInfo.versionCode;
		}catch(PackageManager.NameNotFoundException ex){
			
		}
		
		Log.d("DefineClass.my_version", String.valueOf(AppSettings.versionCode));
		// An empty id makes Intro2Activity register a new device rather than log in.
		AppSettings.systemId = pref.getString("sys_id", "");
		Log.d("Common.sys_id", AppSettings.systemId);
		// licen_idx must be a valid index into ResourceTables.licenseCodes; with no saved value
		// the first code is used.
		AppSettings.licenseIndex = pref.getInt("licen_idx", 0);
		AppSettings.licenseCode = ResourceTables.licenseCodes[AppSettings.licenseIndex];  		
		
		goToIntro2();
	}
	
	@Override
	protected void onDestroy() {
	    ViewCleaner.recycleView(this, android.R.id.content);
	    System.gc();
	    
	    super.onDestroy();
	}
}
