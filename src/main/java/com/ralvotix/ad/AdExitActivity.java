/*
 * Exit confirmation screen with an ad. The cancel and exit buttons return RESULT_CANCELED or
 * RESULT_OK, with the launching intent as the result data, so the caller decides whether to quit.
 * A tap on the ad opens its link, logs it under the menu name "Exit" and finishes without setting
 * a result, so the caller sees the default RESULT_CANCELED.
 */
package com.ralvotix.ad;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ralvotix.caregiver.R;

import app.license.AppSettings;
import app.license.ViewCleaner;

public class AdExitActivity extends Activity {
	
    private ImageView adImageView = null;	
	private String imageUrl = "";
	private String linkUrl = "";
	private String adId = "";
	
	public void onClick_btnCancel(View v) {
		// Echoes the launching intent back as result data, so the caller gets its own extras back
		// with the choice.
		setResult(RESULT_CANCELED, getIntent()); 
		finish();
	}

	public void onClick_btnExit(View v) {
		setResult(RESULT_OK, getIntent()); 
		finish();
	}

	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adexit);
        
        AppSettings.loadSettings(this);
        
    	adImageView = findViewById(R.id.imgAd);
    	
		imageUrl = getIntent().getStringExtra("img_url");
		linkUrl = getIntent().getStringExtra("link_url");
		adId = getIntent().getStringExtra("ad_id");
        
        Glide.with(this).load(imageUrl).into(adImageView);

        adImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Like AdActivity, an ad without a link ignores the tap.
				if(linkUrl != null && linkUrl.length()>0){
					Uri uri = Uri.parse(linkUrl);
					Intent it  = new Intent(Intent.ACTION_VIEW,uri);
					startActivity(it);

					// Uses the fixed menu name "Exit" where AdActivity takes its menu from an
					// extra.
					AppSettings.logAdSelect(adId, "Exit");
					finish();
				}
			}
        });
    }
    
    @Override
    protected void onDestroy() {
    	ViewCleaner.recycleView(this, android.R.id.content);
    	System.gc();
    	super.onDestroy();
    }
}
