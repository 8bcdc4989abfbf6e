/*
 * Steps one at a time, through ProblemController, through the problems bookmarked for the current
 * AppSettings.licenseCode. loadBookmarks runs once in onCreate: it fills items from the database
 * and builds the popup list and sort radios that share that list. onCreate then restores the study
 * mode, sort mode and, in round order, the last index from the "data" preferences. showProblem
 * renders items[selectedIndex] and saves the index. The next and previous buttons, the popup and
 * onDetail only move selectedIndex. Ad refresh follows the pause and resume lifecycle.
 */
package com.ralvotix.caregiver;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import java.util.Collections;

public class BookmarkActivity extends Activity implements StatusListener {   	
	
	private LicenseDbHelper licenseDB;
	private SQLiteDatabase  licenseDbRead;
	private ProblemController problemController;
	
	// 리스트뷰
	private ListView listView = null;
	private BookmarkAdapter listAdapter;
	
	// 아이템목록
	private ArrayList<BookmarkItem> items = new ArrayList<BookmarkItem>();
	
	// 문항선택 팝업
	private PopupWindow itemsPopup;

	private String query = "";
	private int sortMode = 1; // 1:bookmark date, 2:time
	private int selectedProbId = 0;
	private int selectedIndex = 0;
	
	private FooterAd adBanner;
	private MediumAd mediumAd;
	
	// control buttons
	private Button modeButton, plusButton;
	private ImageView sheetButton;	
	private RadioButton dateRadio, timeRadio;
	
	// 상단정보
	private TextView timeInfoText;
	private TextView pageText;
	
	@Override
	public void onStatus(int type, boolean completed, boolean isCorrect, int answeredCount) {}
	
	@Override
	public void onDetail(int type, int index, int detailNo, String detailComment) {		
		// Detail type 5 from the controller advances to the next bookmark; on the last one a
		// completion toast shows instead.
		if(type==5) {
			if(selectedIndex < items.size() - 1) {
				onClick_btnNext(null);
			}
			else {
				Toast.makeText(this, "수고하셨습니다.", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override
	public void onBackPressed() 
	{
		// Returns RESULT_OK with the launching intent before the default back handling finishes
		// the activity.
		setResult(RESULT_OK, getIntent()); 
		super.onBackPressed();
	}	
	
	private void loadBookmarks()
	{
        // Only rows flagged bookmark = 'Y' for the bound license code are read, newest bookmark
        // first, which matches sort mode 1.
        query = "SELECT A.prob_id, A.prob_no, B.sort_key, B.time_info, A.bookmark_dt, A.question "
        		+" FROM licen_prob A"
        		+" LEFT OUTER JOIN licen_prob_time B "
        		+"   ON A.license_cd = B.license_cd AND A.time_no = B.time_no"
        		+" WHERE A.license_cd = ? AND bookmark = 'Y'"
        		+" ORDER BY bookmark_dt desc";
        Cursor cursor = licenseDbRead.rawQuery(query, new String[] { String.valueOf(AppSettings.licenseCode) });
        while(cursor.moveToNext()) {
        	BookmarkItem item = new BookmarkItem();
        	item.probId = cursor.getInt(0);
        	item.probNo = cursor.getString(1);
        	// Builds the key for round order: the round's sort_key plus the problem number padded
        	// to two digits. For example, "201903" and 7 give "20190307", which sorts before
        	// "20190312".
        	item.sortKey = cursor.getString(2) +String.format("%02d",cursor.getInt(1));
        	// A round missing from licen_prob_time leaves time_info null in the outer join.
        	item.timeInfo = cursor.isNull(3) ? "" : cursor.getString(3);
        	item.bookmarkDate = cursor.getString(4);
        	item.questionSummary = cursor.getString(5);
        	// Keeps a short preview for the list. A 20-character question becomes its first 12
        	// characters plus "...".
        	if(item.questionSummary.length() > 12)  item.questionSummary = item.questionSummary.substring(0, 12) + "...";
        	items.add(item);
        }
        cursor.close();
        
        // 문제선택창
		int popupWidth=AppSettings.screenWidth;
	    int popupHeight=AppSettings.screenHeight;
		
	    final View layout = View.inflate(this, R.layout.popup_bookmark, null);
		
	    // A full-screen popup sized from AppSettings. Passing true makes it focusable, so it takes
	    // touches until dismissed.
	    itemsPopup = new PopupWindow(layout, popupWidth,popupHeight, true);
	    
        // The adapter gets the same items list, so sorting items and calling notifyDataSetChanged
        // reorders the popup rows, and a row position is also an index into items.
        listAdapter = new BookmarkAdapter(this, R.layout.list_bookmark_popup, items);
        listView = layout.findViewById(R.id.list);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 품목선택창 닫기
				itemsPopup.dismiss();
				
				BookmarkActivity.this.selectedIndex = position;
				showProblem();
			}
        });        
        
        RadioGroup rdoSort = layout.findViewById(R.id.rdoSort);
        dateRadio = layout.findViewById(R.id.rdoDate);
        timeRadio = layout.findViewById(R.id.rdoTime);
        rdoSort.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {	
				// sortMode must change before Collections.sort, because compareTo reads this field
				// to pick the order.
				if(checkedId == R.id.rdoDate) sortMode = 1;
				else if(checkedId == R.id.rdoTime) sortMode = 2;
				// The problem on screen keeps its place, now at its index in the new order.
				BookmarkItem shown = items.size() > 0 ? items.get(selectedIndex) : null;
				Collections.sort(items);
				listAdapter.notifyDataSetChanged();
				if(shown != null) {
					// indexOf falls back to identity here, because BookmarkItem does not override
					// equals, so it finds the very object that was shown.
					selectedIndex = items.indexOf(shown);
					pageText.setText(String.valueOf(selectedIndex+1)+" / "+String.valueOf(items.size()));
				}
				
				// The chosen order is saved as sort_mode, so onCreate reopens in the same order.
				SharedPreferences settings = BookmarkActivity.this.getSharedPreferences("data",Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt("sort_mode", sortMode);
				editor.commit();
			}
		});
                
        ImageView btnClose = layout.findViewById(R.id.btnClose); 
        btnClose.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				itemsPopup.dismiss();
			}
        });
	}
	
	private void showProblem() 
	{
		// Needs a non-empty items list and an index in range. Every caller checks this first.
		BookmarkItem item = items.get(selectedIndex);
		
		timeInfoText.setText(" " + item.timeInfo);
		pageText.setText(String.valueOf(selectedIndex+1)+" / "+String.valueOf(items.size()));
		
        selectedProbId = item.probId;
        logParam("prob_id", String.valueOf(selectedProbId));
        
        // The index is saved only when the problem loads, under a key per license. License code 3,
        // for example, uses "idx_bmark3".
        if(problemController.loadProblem(selectedProbId, 0)) {
	        SharedPreferences settings = this.getSharedPreferences("data",Context.MODE_PRIVATE);
	        SharedPreferences.Editor editor = settings.edit();
	        editor.putInt("idx_bmark"+AppSettings.licenseCode, selectedIndex);
	        editor.commit();
        }
        else 
        	Toast.makeText(this, "문항정보가 없습니다.", Toast.LENGTH_SHORT).show();
	}
	
	private void logParam(String key, String value) {}
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_problem);
        
		AppSettings.loadSettings(this);
        
		adBanner = new FooterAd(this);
		mediumAd = new MediumAd(this);
       
		licenseDB = new LicenseDbHelper(this);
        licenseDbRead = licenseDB.getReadableDatabase();
        
        // 메인화면
        timeInfoText = findViewById(R.id.txtTimeInfo);
        timeInfoText.setVisibility(View.VISIBLE);
        modeButton = findViewById(R.id.btnMode);
        plusButton = findViewById(R.id.btnPlus);
        pageText = findViewById(R.id.txtPage);
        pageText.setVisibility(View.VISIBLE);
        sheetButton = findViewById(R.id.btnSheet);
        sheetButton.setVisibility(View.VISIBLE);
        ImageView btnAdv = findViewById(R.id.btnAdv); 
        btnAdv.setVisibility(View.GONE);
        
        // 기출문항 컨트롤러
        problemController = new ProblemController(this, 2);   
        
        // 문항목록 설정
        loadBookmarks();

	    // Study mode 1 labels the button 정답모드, and any other value labels it 풀기모드. onClick_btnMode
	    // flips between 1 and 2.
	    SharedPreferences settings = getSharedPreferences("data",Context.MODE_PRIVATE);
		problemController.quizMode = settings.getInt("study_mode", 1);
        if(problemController.quizMode == 1) 
        	modeButton.setText("정답모드");
        else
        	modeButton.setText("풀기모드");

		sortMode = settings.getInt("sort_mode", 1);
		if(sortMode==1) {
			// Checking a radio runs the sort listener when the check state changes. In date mode
			// the list then starts at its newest bookmark.
			dateRadio.setChecked(true);
			selectedIndex = 0;
		}
        else {
        	timeRadio.setChecked(true);
        	// Only round order restores the saved position, because that order is stable. The
        	// listener has already sorted by sortKey, so the saved index points into that order.
        	selectedIndex = settings.getInt("idx_bmark"+AppSettings.licenseCode, 0);
        }
		
        if(items.size()>0) {
        	// Clamps a saved index that outlived removed bookmarks. Saved 9 with 5 items gives 4.
        	if(selectedIndex>=items.size()) selectedIndex = items.size()-1;
        	showProblem();        
        }
    }
    
    public void onClick_btnBack(View v) {
    	this.onBackPressed();
    }
    
    public void onClick_btnSheet(View v) {
		// Anchoring on modeButton only supplies the window token. The popup is centered on screen
		// and exists once loadBookmarks has run.
		itemsPopup.showAtLocation(modeButton,Gravity.CENTER,0,0); 
    }
        
    public void onClick_btnReport(View v) {
    	ReportDialog dialog = new ReportDialog(this, String.valueOf(selectedProbId),"");
    	dialog.show();
    }
    
    public void onClick_btnNext(View v) 
    {
        // 문항정보
        if(selectedIndex < items.size() - 1)  {
        	selectedIndex++;
	        showProblem();
        }
        else {
			Toast.makeText(this, "마지막 문항입니다.", Toast.LENGTH_SHORT).show();
        }
    }

    public void onClick_btnPrev(View v) 
    {
        // 문항정보
        if(selectedIndex > 0)  {
        	selectedIndex--;
	        showProblem();
        }
        else {
			Toast.makeText(this, "첫번째 문항입니다.", Toast.LENGTH_SHORT).show();
        }
    }

    public void onClick_btnResize(View v) 
    {
    	// The plus button enlarges the font by one step, and any other view passed in shrinks it.
    	if(v==plusButton)
    		problemController.resizeFont(1);
    	else
    		problemController.resizeFont(-1);
    }
	
    public void onClick_btnMark(View v) 
    {
        problemController.toggleBookmark();        
    }

    public void onClick_btnMode(View v) 
    {
	    // Flips between mode 1 and mode 2, saves the choice as study_mode, and redraws the current
	    // problem so the new mode shows at once.
	    if(problemController.quizMode==1)  {
	    	problemController.quizMode = 2;
        	modeButton.setText("풀기모드");
	    }
	    else  {
	    	problemController.quizMode = 1;
        	modeButton.setText("정답모드");
	    }
	    
	    SharedPreferences settings = getSharedPreferences("data",Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putInt("study_mode", problemController.quizMode);
	    editor.commit();
	    
	    // nothing to show without bookmarks
	    if(items.size()>0)
	    	showProblem();
    }
    
    /**
     * Fills the popup rows. convertView is reused when given, and inflated only when null.
     */
    private class BookmarkAdapter extends ArrayAdapter<BookmarkItem> 
    {
    	ArrayList<BookmarkItem> items;
    	private int layoutResId;
    	LayoutInflater inflater;
    	TextView timeText;
    	TextView questionText;
    	
    	public BookmarkAdapter(Context context, int layoutResId, ArrayList<BookmarkItem> items) {
    		super(context, layoutResId, items);
    		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		this.items = items;
    		this.layoutResId = layoutResId;
    	}

    	public View getView(int position, View convertView, ViewGroup parent) 
    	{
    		View itemLayout = convertView;
    		if (convertView == null)  {
    			itemLayout = inflater.inflate(layoutResId, null);
    		}

    		BookmarkItem item = items.get(position);
    		if (item != null)  {
    			timeText = itemLayout.findViewById(R.id.txtProbTime);
    			questionText = itemLayout.findViewById(R.id.txtQuestion);
    			
    			String timeInfo = item.timeInfo;
    			// Drops a leading "20" from the round label to save width. "2019 1st" shows as "19
    			// 1st", while labels of two characters or fewer stay as they are.
    			if(timeInfo.length()>2 && timeInfo.substring(0, 2).equals("20")) timeInfo = timeInfo.substring(2);
    			timeText.setText(timeInfo);
    			questionText.setText(item.probNo+"."+item.questionSummary);    		
    		}
    		return itemLayout;
    	} 
    }	
    
	/**
	 * Compares items by the outer sortMode. Mode 1 sorts bookmarkDate descending as strings; any
	 * other mode sorts sortKey ascending. Equal keys return 0, which keeps their order, because
	 * Collections.sort is stable.
	 */
	private class BookmarkItem implements Comparable
	{
		int 	probId;
		String 	probNo;
		String  sortKey;
		String  timeInfo;
		String  bookmarkDate;
		String 	questionSummary;
		
		public int compareTo(Object other) {
			if(sortMode==1) {
				if(bookmarkDate.compareTo(((BookmarkItem)other).bookmarkDate) < 0) {
					return 1;
				}
				else if(bookmarkDate.compareTo(((BookmarkItem)other).bookmarkDate) > 0) {
					return -1;
				}
			}
			else {
				if(sortKey.compareTo(((BookmarkItem)other).sortKey) > 0) {
					return 1;
				}
				else if(sortKey.compareTo(((BookmarkItem)other).sortKey) < 0) {
					return -1;
				}
			}
			return 0;
		}		    	
	}

    @Override
    protected void onPause() {
		super.onPause();
        // Ad refresh stops while the screen is hidden, and onResume restarts it.
        adBanner.pauseRefresh();
        mediumAd.pauseRefresh();
    }
    
    
    @Override
    protected void onResume() {
		super.onResume();
	    adBanner.resumeRefresh();
	    mediumAd.resumeRefresh();
    }
    
    @Override
    protected void onDestroy() 
    {
  	    // Closes the controller and ads before the database helper, and recycles views last before
  	    // super.onDestroy.
  	    problemController.close();
        adBanner.destroy();
        mediumAd.stopAndRemove();
        licenseDB.close();
        ViewCleaner.recycleView(this, android.R.id.content);
        System.gc();
        super.onDestroy();
    }
    
}
