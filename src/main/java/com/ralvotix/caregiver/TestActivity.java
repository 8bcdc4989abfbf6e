/*
 * Runs a timed mock exam. Per-type counts and scores come from the database; a Timer ticks each
 * second and the exam is scored, stored and uploaded at the end. onCreate must call loadTypes
 * before startTest, which picks the questions per type, and setupPopup before finishTest can run.
 * Each shuffled QuestionItem is shown through showQuestion, which loads its saved answer and
 * choice order into the ProblemController. onStatus then writes the answer and score back into
 * that item. finishTest totals scores per answer-sheet group and writes detail and summary rows in
 * one transaction. It then posts the result and shows the pass or fail popup, whose buttons retry,
 * open the store, or go to ResultActivity.
 */
package com.ralvotix.caregiver;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import ads.FooterAd;
import ads.MediumAd;

import app.exam.ProblemController;
import app.exam.ProblemSheet;

import app.license.AppSettings;
import app.license.ConfirmDialogs;
import license.LicenseDbHelper;
import app.license.PostRequestTask;
import app.license.ReportDialog;
import app.license.StatusListener;
import app.license.ViewCleaner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class TestActivity extends Activity implements StatusListener {
    
	private LicenseDbHelper dbHelper;
    private SQLiteDatabase mDb;
    private FooterAd adBanner;
    private MediumAd mediumAd;

    private ProblemController problemController;
    /**
     * The answer-sheet popup. Its startNos and probCounts define the subject groups that
     * finishTest scores.
     */
    private ProblemSheet examSheet;

    private Button plusButton;
    private TextView countText; 
    private TextView scoreText; 
    private TextView remainTimeText; 
    private ImageView resultImage;
    private Button retryButton;
    private Button reviewButton;
    /**
     * Built once in setupPopup and reused across retries.
     */
    private PopupWindow resultPopup;
    /**
     * Replaced on each startTest. Its task only posts messages to timerHandler.
     */
    private Timer timer;
    private TimerHandler timerHandler;
    private String lastQuery = "";
    private int remainCount = 0;
    /**
     * One-based question number. The list index is currentNo - 1.
     */
    private int currentNo = 1;
    private int currentProbId = 0;
    /**
     * Type of the question on screen, set by showQuestion. onStatus uses it to pick the score for
     * a correct answer.
     */
    private int typeIndex = 0;
    /**
     * Parallel arrays indexed by row position of licen_prob_type ordered by type_id. They hold the
     * question count and the per-question score.
     */
    private int[] typeCounts;
    private int[] typeScores;
    
    /**
     * Start time to the second. It keys the detail rows, the summary row, the ResultActivity
     * extras and the upload.
     */
    private String testDate = "";
    /**
     * Sized when the activity object is constructed, before onCreate calls loadSettings. It uses
     * whatever subjectCount holds at that moment.
     */
    private int[] groupScores = new int[AppSettings.subjectCount];
    private int totalScore = 0;
    private int scaledScore = 0;
    private int remainSeconds = 0;
    /**
     * Set just before the result popup opens. The popup's dismiss listener closes the activity
     * only while this is true.
     */
    private boolean finished = false;

    private ArrayList<QuestionItem> questions;

    /**
     * Per-question state. myAnswer and myAnswerIdx are copied from the controller on each answer.
     * score is the type's score when correct, else 0.
     */
    private class QuestionItem {
        int probId;
        int typeIndex;
        int[] choiceOrder;
        String orderText = "";
        String myAnswer = "";
        String myAnswerIdx = "";
        int score = 0;
    }

    
	@Override
	public void onStatus(int retCode, boolean readySolve, boolean isCorrect, int addCount) {
		// Starts at problemCount and falls by addCount with each status report. The sheet shows this
		// value.
		remainCount = remainCount - addCount;
		// Updates the answer sheet for the current number with the controller's marks and the new
		// remaining count.
		examSheet.markAnswer(readySolve, currentNo, problemController.selectedMarks, remainCount);

		// 정답/오답 기록
		QuestionItem entry = questions.get(currentNo - 1);
		entry.myAnswer = problemController.selectedAnswer;
		entry.myAnswerIdx = problemController.selectedIndexes;
		// Rewritten on every answer, so changing an answer replaces the earlier score.
		entry.score = isCorrect?typeScores[typeIndex]:0;

		log("myAns", entry.myAnswer);  
		log("myAnsIdx", entry.myAnswerIdx);
		log("test_prob.score", String.valueOf(entry.score));
	}

	@Override
	public void onDetail(int code, int index, int page, String detailComment) {
		// Code 1 is a jump to a question. page carries the chosen one-based number.
		if (code == 1) {
			currentNo = page;
			showQuestion();
		}
	}


    @Override
    public void onBackPressed() {
    	// Back goes through the same stop confirmation as the back button.
    	onClick_btnBack(null);
    }


	/*** 버튼 이벤트 ***/

	public void onClick_btnBack(View v) {
        ConfirmDialogs.showConfirm(this, "시험을 중지하시겠습니까?",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closes with RESULT_OK. onDestroy stops the timer.
                        Intent intent = getIntent();
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
        );
    }

    public void onClick_btnMark(View v) {
    	problemController.toggleBookmark();
    }

    public void onClick_btnNext(View v) {
    	// The upper bound is problemCount, so the question list must hold at least problemCount items.
    	if (currentNo < AppSettings.problemCount) {
    		currentNo++;
    		showQuestion();
    	} else {
	        Toast.makeText(this, "마지막 문항입니다.", Toast.LENGTH_SHORT).show();	        
    	}
    }

    public void onClick_btnPrev(View v) {
    	if (currentNo > 1) {
    		currentNo--;
    		showQuestion();
    	} else {
	        Toast.makeText(this, "첫번째 문항입니다.", Toast.LENGTH_SHORT).show();	        
    	}
    }

    public void onClick_btnReport(View v) {
        // Includes the order text so the shuffled choice layout can be matched to the report.
        ReportDialog dialog = new ReportDialog(this, String.valueOf(currentProbId), questions.get(currentNo - 1).orderText);
        dialog.show();
    }
    
    public void onClick_btnResize(View v) {
        if (v == plusButton) {
        	problemController.resizeFont(1);
        } else {
        	problemController.resizeFont(-1);
        }
    }
    
    public void onClick_btnSheet(View v) {
    	examSheet.show();
    }

    public void onClick_btnSubmit(View v) {
        ConfirmDialogs.showConfirm(this, "시험을 종료하시겠습니까?",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	// Runs only on confirmation. The timer can reach the same method when time
                    	// runs out.
                    	finishTest();
                    }
                }
        );
    }
    
    
	/*** 시험시작 ***/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        AppSettings.loadSettings(this);
        
        adBanner = new FooterAd(this);
        mediumAd = new MediumAd(this);
  
        dbHelper = new LicenseDbHelper(this);
        mDb = dbHelper.getReadableDatabase();

        remainTimeText = findViewById(R.id.txtRemainTm);
        plusButton = findViewById(R.id.btnPlus);

        // ProblemController 초기화
        problemController = new ProblemController(this, 3);
        examSheet = new ProblemSheet(this, 3);
        // loadTypes fills typeCounts, which startTest loops over. setupPopup creates the views
        // that finishTest writes to.
        loadTypes();
        setupPopup();
        
        startTest();

        // 첫 문항부터 표시
        showQuestion();
    }


    /** 시험 타입 로드 */
    private void loadTypes() {
    	lastQuery = "SELECT prob_cnt, score"
    			+ " FROM licen_prob_type"
    		    + " WHERE license_cd = '" + AppSettings.licenseCode + "'"
    			+ " ORDER BY type_id";
    	Cursor cursor = mDb.rawQuery(lastQuery, null);
    	// Both arrays are sized to the row count. The loop advances the cursor once per row.
    	typeCounts = new int[cursor.getCount()];
    	typeScores = new int[cursor.getCount()];
    	for (int i = 0; i < cursor.getCount(); i++) {
    		cursor.moveToNext();
    		typeCounts[i] = cursor.getInt(0);
    		typeScores[i] = cursor.getInt(1);
    	}
    	cursor.close();
    }
    
    /** 시험 시작(타이머 초기화 및 시작 포함) */
    private void startTest() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        testDate = dateFormat.format(new Date());

        // 문제 작성
        questions = new ArrayList<QuestionItem>();
        currentNo = 1;
        examSheet.resetSheet();

        // 보기 순서 배열 초기화
        int[] choices = new int[AppSettings.choiceCount];
        for (int i = 0; i < AppSettings.choiceCount; i++) {
        	choices[i] = i;
        }
        for (int k = 0 ; k < typeCounts.length; k++) {
        	// Type k in the query is the array position from loadTypes. Least-tested problems come
        	// first, with random ties. LIMIT gives fewer rows when fewer eligible problems exist.
        	lastQuery = "SELECT prob_id FROM licen_prob WHERE license_cd = '" 
        			+ AppSettings.licenseCode + "' AND use_yn = 'Y' AND type_id = " + String.valueOf(k)
        			+ " ORDER BY test_cnt, RANDOM() LIMIT " + String.valueOf(typeCounts[k]);
        	Cursor cursor = mDb.rawQuery(lastQuery, null);
        	while (cursor.moveToNext()) {
        		QuestionItem entry = new QuestionItem();
        		entry.probId = cursor.getInt(0);
        		entry.typeIndex = k;
        		entry.choiceOrder = shuffle(choices);
        		for (int j = 0; j < AppSettings.choiceCount; j++) {
        			entry.orderText += "," + entry.choiceOrder[j];
        		}
        		// Drops the leading comma. For example, with choiceCount 4 ",2,0,3,1" becomes
        		// "2,0,3,1". It stays empty when choiceCount is 0.
        		if (entry.orderText.length() > 0) {
        			entry.orderText = entry.orderText.substring(1);
        		}
        		questions.add(entry);
        	}
        	cursor.close();
        }

        // 점수 및 남은 시간 초기화
        remainCount = AppSettings.problemCount;
        // For example, 90 minutes give 5400 seconds, and the label shows "90분 00초".
        remainSeconds = AppSettings.testMinutes * 60;
        // Shows the full time until the first tick.
        remainTimeText.setText("남은 시간 : " + String.valueOf(AppSettings.testMinutes) + "분 00초");

        // 1초 단위 타이머 설정
        timerHandler = new TimerHandler();
        // The task runs on the Timer's own thread, so it only posts message 1. TimerHandler
        // updates the views on the thread it was created on.
        TimerTask timerTask = new TimerTask() {
            public void run() {
                Message msg = timerHandler.obtainMessage(1);
                timerHandler.sendMessage(msg);
            }
        };
        // On retry the old timer is cancelled so two timers never tick at once.
        if (timer != null) {
        	timer.cancel();
        }
        timer = new Timer();
        // No initial delay. The first tick lands at once, so 90 minutes show 89:59 right away.
        timer.schedule(timerTask, 0, 1000);
    }

    /** 남은시간 출력 */
    class TimerHandler extends Handler {
        int minutes;
        int seconds;

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
            	// For example, 5400 drops to 5399, giving 89 minutes and 59 seconds. At exactly 0
            	// the exam ends, and finishTest cancels the timer.
            	remainSeconds--;
                minutes = remainSeconds / 60;
                seconds = remainSeconds % 60;
                remainTimeText.setText("남은 시간 : " 
                        + String.format("%02d분 ", minutes) 
                        + String.format("%02d초", seconds));
                if (remainSeconds == 0) {
                	finishTest();
                }
            }
        }
    }

    /** 문항 표시 */
    private void showQuestion() {
        // The saved answer and choice order are loaded into the controller before loadProblem, so
        // an answered question shows its earlier selection.
        currentProbId = questions.get(currentNo - 1).probId;
        typeIndex = questions.get(currentNo - 1).typeIndex;
        problemController.choiceOrder = questions.get(currentNo - 1).choiceOrder;
        problemController.selectedAnswer = questions.get(currentNo - 1).myAnswer;
        problemController.selectedIndexes = questions.get(currentNo - 1).myAnswerIdx;
    	problemController.loadProblem(currentProbId, currentNo);
    }

    
	/*** 시험종료 ***/

    /** 결과 팝업 준비 */
    private void setupPopup() {
        int width = AppSettings.screenWidth;
        int height = AppSettings.screenHeight;
        View view = View.inflate(this, R.layout.popup_test, null);
        // Popup sized to the stored screen size. The true flag makes it focusable.
        resultPopup = new PopupWindow(view, width, height, true);
        scoreText = view.findViewById(R.id.txtScore);
        countText = view.findViewById(R.id.txtCount);
        resultImage = view.findViewById(R.id.imgResult);
        retryButton = view.findViewById(R.id.btnRetry);
        reviewButton = view.findViewById(R.id.btnReview);

        Button closeButton = view.findViewById(R.id.btnOk);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing with finished set also runs the dismiss listener. The test date and
                // both scores go to ResultActivity as strings.
                resultPopup.dismiss();
                Intent intent = new Intent(TestActivity.this, ResultActivity.class);
                intent.putExtra("test_dt", testDate);
                intent.putExtra("tot_score", String.valueOf(totalScore));
                intent.putExtra("scaled_score", String.valueOf(scaledScore));
                startActivityForResult(intent, 0);
                finish();
            }
        });
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Cleared before dismiss so the dismiss listener does not close the activity.
            	// startTest then builds a new set and restarts the timer.
            	finished = false;
                resultPopup.dismiss();
                startTest();
                showQuestion();
            }
        });
        reviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppSettings.logMenu("Review-T", 0);
                // Opens the store page. The exception is ignored when no app can handle the link.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ralvotix.caregiver"));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                }
            }
        });
        resultPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            	// Closes the activity only after a finished exam. A retry clears the flag first,
            	// which keeps the screen open.
            	if (finished) {
                    Intent intent = getIntent();
                    setResult(RESULT_OK, intent);
                    finish();
            	}
            }
        });
    }

    
    /** 시험종료 */
    private void finishTest() {
        // The sheet popup closes and the timer stops first, so no further tick calls this method
        // again.
        examSheet.hidePopup();
        timer.cancel();
		// Sums are reset because a retry runs this method again on the same fields.
		for (int i = 0; i < AppSettings.subjectCount; i++) {
        	groupScores[i] = 0;
        }
		totalScore = 0;
        String pass_yn = "Y";
	    // Five header keys followed by slots for up to 80 questions. Question i goes to position i
	    // + 5 in both arrays.
	    String[] httpKeys = new String[] {
		    	"test_dt",
		    	"sid",
		    	"score",
		    	"result",
		    	"lcd",
		    	"n01", "n02", "n03", "n04", "n05", "n06", "n07", "n08", "n09", "n10",
		    	"n11", "n12", "n13", "n14", "n15", "n16", "n17", "n18", "n19", "n20",
		    	"n21", "n22", "n23", "n24", "n25", "n26", "n27", "n28", "n29", "n30",
		    	"n31", "n32", "n33", "n34", "n35", "n36", "n37", "n38", "n39", "n40",
		    	"n41", "n42", "n43", "n44", "n45", "n46", "n47", "n48", "n49", "n50",
		    	"n51", "n52", "n53", "n54", "n55", "n56", "n57", "n58", "n59", "n60",
		    	"n61", "n62", "n63", "n64", "n65", "n66", "n67", "n68", "n69", "n70",
		    	"n71", "n72", "n73", "n74", "n75", "n76", "n77", "n78", "n79", "n80",
	    };
	    String[] httpValues = new String[] {
	    		testDate,
	    		AppSettings.systemId,
	    		"",
	    		"",
	    		AppSettings.licenseCode,
		    	"", "", "", "", "", "", "", "", "", "",
		    	"", "", "", "", "", "", "", "", "", "",
		    	"", "", "", "", "", "", "", "", "", "",
		    	"", "", "", "", "", "", "", "", "", "",
		    	"", "", "", "", "", "", "", "", "", "",
		    	"", "", "", "", "", "", "", "", "", "",
		    	"", "", "", "", "", "", "", "", "", "",
		    	"", "", "", "", "", "", "", "", "", ""
	    };
        // Zero-based start and count of the first group, taken from the answer sheet.
        int nextNo = examSheet.startNos[0] - 1;
        int nextCnt = examSheet.probCounts[0];
        
    	try {
    		// 데이타베이스 업데이트
    		mDb.beginTransaction();
    		{
    			int myScore;
    			String myAnswer;
    			String orderText;
    			int groupIdx = 0;
    			for (int i = 0; i < questions.size(); i++) {
    				// For example, with startNos {1, 36} and probCounts {35, 35}, index 35 reaches
    				// 0 + 35 and moves to group 1, starting at index 35. Only one group is passed
    				// per question.
    				if (i >= nextNo + nextCnt) {
    					groupIdx++;
    					nextNo = examSheet.startNos[groupIdx] - 1;
    					nextCnt = examSheet.probCounts[groupIdx];
    				}
    				myScore = questions.get(i).score;
    				groupScores[groupIdx] += myScore;
    				myAnswer = questions.get(i).myAnswer;
    				orderText = questions.get(i).orderText;
    				// One detail row per question, storing the shuffled order in exam_seq.
    				lastQuery = "INSERT INTO licen_test_detail " 
    						+ "(license_cd, test_dt, prob_no, prob_id, exam_seq, my_ans, my_ans_idx, score) VALUES ("
    						+ "'" + AppSettings.licenseCode + "'"
    						+ ", '" + testDate + "'"
    						+ ", " + String.valueOf(i + 1)
    						+ ", " + questions.get(i).probId
    						+ ", '" + orderText + "'"
    						+ ", '" + myAnswer + "'"
    						+ ", '" + questions.get(i).myAnswerIdx + "'"
    						+ ", " + questions.get(i).score
    						+ ")";
    				mDb.execSQL(lastQuery);
    				// test_cnt always rises. wrong_cnt rises only for a zero score. These are the
    				// counters SpeedActivity's selection filters on.
    				lastQuery = "UPDATE licen_prob SET "
    						+ "test_cnt = test_cnt + 1"
    						+ (myScore > 0?"":", wrong_cnt = wrong_cnt + 1")
    						+ " WHERE license_cd = '" + AppSettings.licenseCode + "'"
    						+ " AND prob_id = " + questions.get(i).probId;
    				mDb.execSQL(lastQuery);
    				
    				// http 전송용 값 설정
    				httpValues[i + 5] = String.valueOf(questions.get(i).probId) + "_" + myAnswer 
    						+ "_" + String.valueOf(myScore);
    			}
            }
		    for (int i = 0; i < AppSettings.subjectCount; i++) {
		    	totalScore += groupScores[i];
		        // Per-group percentage with integer division. For example, 20 of 35 gives 57. Any
		        // group below subjectPassScore fails the test even when the total passes.
		        if (groupScores[i] * 100 / examSheet.probCounts[i] < AppSettings.subjectPassScore) {
		        	pass_yn = "N";
		        }
		    }
    		// Integer percentage of problemCount. For example, 42 of 70 gives 60. Below passScore
    		// also fails.
    		scaledScore = totalScore * 100 / AppSettings.problemCount;
    		if (scaledScore < AppSettings.passScore) {
                pass_yn = "N";
    		}

            // A pass hides retry and offers the review button. A fail shows retry.
            if (pass_yn.equals("Y")) {
        		resultImage.setImageResource(R.drawable.img_pass);
            	retryButton.setVisibility(View.GONE);
            	reviewButton.setVisibility(View.VISIBLE);
            }
    		else {
        		resultImage.setImageResource(R.drawable.img_fail);
            	retryButton.setVisibility(View.VISIBLE);
            	reviewButton.setVisibility(View.GONE);
    		}

            lastQuery = "INSERT INTO licen_test "
    				+ "(license_cd, test_dt, tot_score, scaled_score, pass_yn) VALUES ("
    				+ "'" + AppSettings.licenseCode + "'"
    				+ ", '" + testDate + "'"
    				+ ", " + String.valueOf(totalScore) 
    				+ ", " + String.valueOf(scaledScore) 
    				+ ", '" + pass_yn + "')";
    		mDb.execSQL(lastQuery);

    		// Reached only when every statement ran. After an exception, endTransaction rolls back
    		// all rows and the rest of the method still runs.
    		mDb.setTransactionSuccessful();
    	} catch (Exception e) {
    		e.printStackTrace();
    		log("mySql", lastQuery);
    		log("catch", e.toString());
    	} finally {
    		mDb.endTransaction();
    	}
        // Adds points equal to the scaled score.
        AppSettings.addPoints(this, scaledScore);

	    // Score and pass flag are filled only now, after scoring, and then posted.
	    httpValues[2] = String.valueOf(scaledScore);
	    httpValues[3] = pass_yn;
	    new PostRequestTask("log_test.php", httpKeys, httpValues).execute();

		// The popup shows the scaled score, plus counts derived from totalScore and problemCount.
		scoreText.setText(String.valueOf(scaledScore));
		countText.setText("(정답: " + String.valueOf(totalScore) 
				         + ", 오답: " + String.valueOf(AppSettings.problemCount - totalScore) + ")");
    	// Set before the popup opens so any dismiss of it leads to closing the activity.
    	finished = true;
    	resultPopup.showAtLocation(remainTimeText, Gravity.CENTER, 0, 0);
    }
    


    @Override
    protected void onDestroy() {
    	// Stops further tick messages before the views and databases are released.
    	if (timer != null) {
            timer.cancel();        		
    	}
    	problemController.close();
    	// The answer sheet holds its own database, which is closed here as well.
    	examSheet.closeDb();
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
        adBanner.pauseRefresh();
        mediumAd.pauseRefresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adBanner.resumeRefresh();
        mediumAd.resumeRefresh();
    }

    // 로그 출력 안 함
    private void log(String title, String s) {
    }
    

    /**
     * Fisher–Yates shuffle: from the last index down, each slot swaps with a random index in 0..i.
     * For example, with length 4, i = 3 picks 0..3, then i = 2 picks 0..2. The argument is changed
     * in place and a copy is returned.
     */
    public int[] shuffle(int[] array) {
        Random rand = new Random();
        for (int i = array.length - 1; i > 0; i--) {
            int swapIdx = rand.nextInt(i + 1);
            int temp = array[i];
            array[i] = array[swapIdx];
            array[swapIdx] = temp;
        }
        return array.clone();
    }
}
