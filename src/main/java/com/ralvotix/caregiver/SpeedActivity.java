/*
 * Shows a practice run of up to 30 problems for the current license code, read from the local
 * SQLite tables. The set holds problems that were never shown or tested, plus those tested fewer
 * times than twice their wrong count, with the lowest correct rate first. onCreate must load
 * settings and the problem list before it restores the saved position, because both the query and
 * the position key use licenseCode. Each move goes through showProblem, which hands the problem id
 * to the ProblemController. After a load succeeds, showProblem saves the index in the "data"
 * preferences, where the "study_mode" toggle is also kept.
 */
package com.ralvotix.caregiver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ads.FooterAd;
import ads.MediumAd;

import app.exam.ProblemController;

import app.license.AppSettings;
import license.LicenseDbHelper;
import app.license.ReportDialog;
import app.license.StatusListener;
import app.license.ViewCleaner;

import java.util.ArrayList;

public class SpeedActivity extends Activity implements StatusListener {
    
	/**
	 * Opened in onCreate and closed in onDestroy. mDb is the readable handle it returns, used only
	 * by loadProblems.
	 */
	private LicenseDbHelper dbHelper;
    private SQLiteDatabase mDb;
    private FooterAd adBanner;
    private MediumAd mediumAd;
    private ProblemController problemController;
    private String lastQuery = "";
    /**
     * Filled once by loadProblems. index is a zero-based position into it.
     */
    private ArrayList<ProblemEntry> problemList = new ArrayList<ProblemEntry>();

    /**
     * Id of the problem on screen. The report button sends it.
     */
    private int currentProbId = 0;
    private Button modeButton; 
    private Button plusButton;
    private TextView pageText; 
    private TextView timeInfoText; 
    private ImageView sheetButton;
    private int index = 0;

    /**
     * One selected problem: its id and the time_info text from the time table joined on license
     * and time number.
     */
    private class ProblemEntry {
        int probId;
        String timeInfo;
    }
	/**
	 * Status reports are ignored on this screen.
	 */
	@Override
	public void onStatus(int type, boolean completed, boolean correct, int answeredCount) {
	}

	@Override
	public void onDetail(int type, int maxValue, int currentValue, String description) {
		// Type 5 advances to the next problem on its own. On the last problem it only shows a
		// toast, so the list never runs past its end.
		if (type == 5) {
			if (index < problemList.size() - 1) {
				onClick_btnNext(null);
			} else {
		        Toast.makeText(this, "수고하셨습니다.", Toast.LENGTH_SHORT).show();	        
			}
		}
	}
    

    @Override
    public void onBackPressed() {
        // Hands the launching intent back with RESULT_OK so the caller sees a normal return.
        Intent intent = getIntent();
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }


	/*** 버튼 이벤트 ***/
	
	public void onClick_btnBack(View v) {
        onBackPressed();
    }

    public void onClick_btnMark(View v) {
    	problemController.toggleBookmark();
    }

    public void onClick_btnMode(View v) {
        // Mode 1 becomes 2, and any other value becomes 1. The new mode is saved under the same
        // key that onCreate reads.
        if (problemController.quizMode == 1) {
            problemController.quizMode = 2;
            modeButton.setText("풀기모드");
        } else {
            problemController.quizMode = 1;
            modeButton.setText("정답모드");
        }
        SharedPreferences pref = getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("study_mode", problemController.quizMode);
        editor.commit();
        // The current problem is redrawn in the new mode. The size check keeps showProblem from
        // reading an empty list.
        if (problemList.size() > 0) {
            showProblem();
        }
    }
    
    public void onClick_btnNext(View v) {
    	// Moves only while a next entry exists. For example, with 30 problems, index 29 stays put
    	// and shows a toast.
    	if (index < problemList.size() - 1) {
    		index++;
    		showProblem();
    	} else {
	        Toast.makeText(this, "마지막 문항입니다.", Toast.LENGTH_SHORT).show();	        
    	}
    }

    public void onClick_btnPrev(View v) {
    	if (index > 0) {
    		index--;
    		showProblem();
    	} else {
	        Toast.makeText(this, "첫번째 문항입니다.", Toast.LENGTH_SHORT).show();	        
    	}
    }

    public void onClick_btnReport(View v) {
        // There is no choice order to report here, so an empty string goes where TestActivity
        // passes its order text.
        ReportDialog dialog = new ReportDialog(this, String.valueOf(currentProbId), "");
        dialog.show();
    }
    
    public void onClick_btnResize(View v) {
        // The view identity picks the direction. Any view other than plusButton shrinks the font.
        if (v == plusButton) {
        	problemController.resizeFont(1);
        } else {
        	problemController.resizeFont(-1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_problem);
        // Loads licenseCode and the other settings used by the query and the preference key below.
        AppSettings.loadSettings(this);
        
        adBanner = new FooterAd(this);
        mediumAd = new MediumAd(this);
  
        dbHelper = new LicenseDbHelper(this);
        mDb = dbHelper.getReadableDatabase();

        timeInfoText = findViewById(R.id.txtTimeInfo);
        timeInfoText.setVisibility(View.VISIBLE);
        
        modeButton =  findViewById(R.id.btnMode);
        plusButton = findViewById(R.id.btnPlus);

        pageText = findViewById(R.id.txtPage);
        pageText.setVisibility(View.VISIBLE);
        
        sheetButton = findViewById(R.id.btnSheet);
        // The answer sheet and the advertisement button are hidden because this screen steps
        // through a plain list.
        sheetButton.setVisibility(View.INVISIBLE);
        ((ImageView) findViewById(R.id.btnAdv)).setVisibility(View.GONE);

        // ProblemController 초기화
        problemController = new ProblemController(this, 2);

        // Loaded before the index is restored so the clamp below can use the list size.
        loadProblems();

        // 저장된 상태 복원
        SharedPreferences pref = getSharedPreferences("data", Context.MODE_PRIVATE);
        problemController.quizMode = pref.getInt("study_mode", 1);
        if (problemController.quizMode == 1) {
        	modeButton.setText("정답모드");        	
        } else {
        	modeButton.setText("풀기모드");        	
        }

        // 저장된 문항 위치부터 표시
        index = pref.getInt("idx_speed" + AppSettings.licenseCode, 0);
        if (problemList.size() > 0) {
        	// A saved index past the end is clamped. For example, a saved 35 with 30 problems
        	// becomes 29.
        	if (index >= problemList.size()) {
        		index = problemList.size() - 1;
        	}
            showProblem();
        }
    }

   
    /** 문제 목록 로드 */
    private void loadProblems() {
    	// A problem tested 3 times with 2 wrong qualifies (3 < 4). One tested 4 times with 2 wrong
    	// does not.
    	lastQuery = "SELECT A.prob_id, C.time_info "
    			+ " FROM licen_prob_correct A INNER JOIN licen_prob B "
    			+ "   ON A.license_cd = B.license_cd AND A.prob_id = B.prob_id "
    			+ " LEFT OUTER JOIN licen_prob_time C ON B.license_cd = C.license_cd AND B.time_no = C.time_no"		
    		    + " WHERE A.license_cd = '" + AppSettings.licenseCode + "' AND B.use_yn = 'Y' "
    			+ "   AND (show_cnt + test_cnt = 0 OR (test_cnt > 0 AND test_cnt < wrong_cnt*2)) "
    		    + "ORDER BY rate_correct LIMIT 30";
    	// No bind arguments are used. The cursor is read to the end, then closed.
    	Cursor cursor = mDb.rawQuery(lastQuery, null);
    	while (cursor.moveToNext()) {
    		ProblemEntry entry = new ProblemEntry();
    		entry.probId = cursor.getInt(0);
    		entry.timeInfo = cursor.getString(1);
    		problemList.add(entry);
    	}
    	cursor.close();
		log("arr_list.size()", String.valueOf(problemList.size()));
		log("arr_list", problemList.toString());
    }
    
    
    private void showProblem() {
    	ProblemEntry entry = problemList.get(index);
		timeInfoText.setText(" " + entry.timeInfo);
    	// Page label is one-based. For example, index 0 of 30 shows "1 / 30".
    	pageText.setText(String.valueOf(index+1) + " / " + String.valueOf(problemList.size()));

    	currentProbId = entry.probId;
		log("prob_id", String.valueOf(currentProbId));
    	// The position is saved only when the controller loads the problem. A problem that fails
    	// to load gets a toast and is not remembered.
    	if(problemController.loadProblem(currentProbId, 0)) {
    		SharedPreferences pref = getSharedPreferences("data", Context.MODE_PRIVATE); 
    		SharedPreferences.Editor editor = pref.edit();
			editor.putInt("idx_speed" + AppSettings.licenseCode, index);
			editor.commit();
    	} else {
	        Toast.makeText(this, "문항정보가 없습니다.", Toast.LENGTH_SHORT).show();	        
    	}

    }

    @Override
    protected void onDestroy() {
    	// Releases the controller, the ads and the database before the views are recycled.
    	problemController.close();
        adBanner.destroy();
        mediumAd.stopAndRemove();
        dbHelper.close();
        ViewCleaner.recycleView(this, android.R.id.content);
        System.gc();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ad refresh follows the activity lifecycle: paused here and resumed in onResume.
        adBanner.pauseRefresh();
        mediumAd.pauseRefresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adBanner.resumeRefresh();
        mediumAd.resumeRefresh();
    }

    private void log(String title, String s) {
        // Logs under the tag "speedAct" as "title, value".
        Log.d("speedAct", title + ", " + s);
    }

}
