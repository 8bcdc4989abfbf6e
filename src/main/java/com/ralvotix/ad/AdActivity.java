/*
 * Shows one ad image, loaded with Glide from the img_url extra. Tapping it opens link_url with an
 * ACTION_VIEW intent, logs the tap with the ad_id and menu extras, and closes the screen. Each
 * launch records when the ad was shown in the private "data" preferences.
 */
package com.ralvotix.ad;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ralvotix.caregiver.R;

import app.license.AppSettings;
import app.license.ViewCleaner;

import java.util.Calendar;

public class AdActivity extends Activity {
	
    private ImageView adImageView;
	private String imageUrl = "";
	private String linkUrl = "";
	private String adId = "";
	private String menu = "";
	
	public void onClick_btnClose(View v) {
		finish();
	}	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad);
        
        adImageView = findViewById(R.id.imgAd);
		imageUrl = getIntent().getStringExtra("img_url");
		linkUrl = getIntent().getStringExtra("link_url");
		adId = getIntent().getStringExtra("ad_id");
		menu = getIntent().getStringExtra("menu");
        
        Glide.with(this).load(imageUrl).into(adImageView);
        adImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(linkUrl.length()>0){
					Uri uri = Uri.parse(linkUrl);
					Intent it  = new Intent(Intent.ACTION_VIEW,uri);
					startActivity(it);
					// Logs only after the view intent has been started, then finishes so the ad
					// does not stay behind the opened link.
					AppSettings.logAdSelect(adId, menu);
					finish(); 
				}
			}
        });
        
	    // Stores the display time as epoch milliseconds under last_adtime; commit writes it
	    // synchronously before onCreate returns.
	    SharedPreferences settings = getSharedPreferences("data",MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putLong("last_adtime", Calendar.getInstance().getTimeInMillis());
	    editor.commit();
        
    }
    
    @Override
    protected void onDestroy() {
    	// Recycles the content view's images before the activity is torn down, then asks for a
    	// collection.
    	ViewCleaner.recycleView(this, android.R.id.content);
    	System.gc();
    	super.onDestroy();
    }
}
