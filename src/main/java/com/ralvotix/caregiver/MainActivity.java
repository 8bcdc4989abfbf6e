/*
 * Drives the home screen of a license-exam study app. On create it loads settings, opens the local
 * license database, and fills in question coverage, the average test score and a chart of the
 * latest seven test scores for the selected license, then asks a server for a rank percentile. On
 * each resume it refreshes the target-date countdown, grants a once-a-day attendance bonus and
 * updates the point-based level, then animates two progress bars from a worker thread through a
 * main-looper handler. The license chosen on the tabs is copied into static AppSettings fields,
 * and every query here filters on them. Back presses fetch an exit ad and fall back to an exit
 * dialog; destroy posts the point total and ends the process.
 */
package com.ralvotix.caregiver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.ralvotix.ad.AdExitActivity;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import ads.FooterAd;
import ads.PopupAd;
import ads.RewardAd;

import app.license.AppSettings;
import app.license.DatePickerDialog;
import app.license.DateSelectListener;
import app.license.ExitDialog;
import license.LicenseDbHelper;
import app.license.NoticeDialog;
import app.license.PointDialog;
import app.license.PostRequestTask;
import app.license.ResourceTables;
import app.license.ResponseListener;
import app.license.ViewCleaner;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

/**
 * Implements ResponseListener for the ranking reply and DateSelectListener for the target-date
 * picker.
 */
public class MainActivity extends Activity implements ResponseListener, DateSelectListener {
    private FooterAd adBanner;

    private LicenseDbHelper dbHelper;
    private SQLiteDatabase database;
    /**
     * Indexed by the menu view's tag, and the same index is used as the request code, so
     * onActivityResult can tell from the code which screen returned.
     */
    private Class[] activityClasses = {ProblemActivity.class, BookmarkActivity.class, SpeedActivity.class, TestActivity.class, WrongActivity.class};
    /**
     * The two license tabs; onClick_btnLicen indexes this by tag, so tags must be 0 or 1.
     */
    private TextView[] licenTexts = new TextView[2];

    private TextView pointText, ddayText, cntTotalText, cntShowText, scoreText;
    private ImageView ddayImage, levelImage, menu13Image;
    private LineChart lineChart;
    private ProgressBar problemProgress, testProgress, ddayProgress;
    private LinearLayout chartLayout;
    private PopupWindow rewardPopup;

    /**
     * Targets for animateProgress, set by updateProblemStats (percent of questions seen) and
     * updateRanking (integer average score).
     */
    private int problemPercent = 0, testAverage = 0;
    private ArrayList<Entry> totalChartEntries = new ArrayList<Entry>();
    private ArrayList<Entry> myChartEntries = new ArrayList<Entry>();

    // Popup Ad Manager
    private PopupAd popupAd = null;
    private RewardAd rewardAd = null;

    /**
     * Counters written by the animateProgress worker thread and read by progressHandler on the
     * main thread to update the bars.
     */
    private int problemProgressValue = 0, testProgressValue = 0;
    private Handler progressHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 0 is the only one sent; it copies the current counters into both bars.
            if (msg.what == 0) {
                problemProgress.setProgress(problemProgressValue);
                testProgress.setProgress(testProgressValue);
            }
        }
    };

    @Override
    public void onDateSelected(int requestCode, int command, String date) {
        SharedPreferences.Editor editor = getSharedPreferences("data", Context.MODE_PRIVATE).edit();
        // updateDday later parses this value with the yyyy-MM-dd pattern.
        editor.putString("str_dday", date);
        editor.commit();
        updateDday();
    }

    private void logDebug(String tag, String text) {
        Log.d("LogMain", tag + ", " + text);
    }

    @Override
    public void onSuccess(int requestCode, Vector<String[]> responseData) {
        switch (requestCode) {
            case 1: {
                if (responseData.size() > 0) {
                    String[] tokens = responseData.get(0);
                    // Reply row from get_ranking.php: field 0 is read as upper and field 1 as
                    // total; an upper of 0 is treated as the whole field.
                    int upper = Integer.parseInt(tokens[0]);
                    int total = Integer.parseInt(tokens[1]);
                    if (upper == 0)
                        upper = total;
                    // Integer division truncates; for example upper 3 of total 40 gives 300/40 =
                    // 7, then the increment below makes it 8, shown as 상위 8%.
                    int rankPercent = upper * 100 / total;
                    if (rankPercent<50) rankPercent++; // 실제 상위 1명이 0이 되는 것을 항상 1이상으로
                    // Values up to 50 are shown as a top percentage; above that the complement is
                    // shown, e.g. upper 30 of 40 gives 75, shown as 하위 25%.
                    if (rankPercent <= 50) {
                        scoreText.setText("평균 " + String.valueOf(testAverage) + "점 (상위 " + String.valueOf(rankPercent) + "%)");
                    } else {
                        rankPercent = 100 - rankPercent;
                        scoreText.setText("평균 " + String.valueOf(testAverage) + "점 (하위 "+String.valueOf(rankPercent)+"%)");
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onError(int requestCode, String errorMessage) {
        if (requestCode == 1) {
            logDebug("httpFailed", errorMessage);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Canceled or failed child screens trigger no refresh.
        if (resultCode != RESULT_OK)
            return;

        // 9 is the request code used when showExitAd launches AdExitActivity; an OK result from it
        // closes this screen.
        if (requestCode == 9) { // AdExitActivity
            finish();
        } else if (requestCode < 5) {
            popupAd.checkAdCooldown();
            logDebug("onActivityResult", "onActivityResult");
            // Codes 0 to 2 (problem, bookmark, speed) change viewing counts, so only coverage is
            // refreshed; codes 3 and 4 (test, wrong) refresh ranking and the chart.
            if ( requestCode < 3) {
                updateProblemStats();
            } else {
                updateRanking();
                updateScoreChart();
            }
        }
    }

    @Override
    public void onBackPressed() {
        fetchExitAd();
    }

    public void onClick_btnBack(View view) {
        onBackPressed();
    }

    public void onClick_btnLevel(View view) {
        new PointDialog(this, R.layout.dialog_levelup, "", 0).show();
    }

    public void onClick_btnLicen(View view) {
        // The tag selects the same index in licenTexts and in every ResourceTables array.
        final int licenIndex = Integer.parseInt(view.getTag().toString());

        SharedPreferences.Editor editor = getSharedPreferences("data", Context.MODE_PRIVATE).edit();
        editor.putInt("licen_idx", licenIndex);
        editor.commit();

        // The per-license parameters become static AppSettings values that the queries below and
        // other screens read.
        AppSettings.licenseCode = ResourceTables.licenseCodes[licenIndex];
        AppSettings.choiceCount = ResourceTables.choiceCounts[licenIndex];
        AppSettings.problemCount = ResourceTables.problemCounts[licenIndex];
        AppSettings.subjectCount = ResourceTables.subjectCounts[licenIndex];
        AppSettings.passScore = ResourceTables.passScores[licenIndex];
        AppSettings.subjectPassScore = ResourceTables.subjectPassScores[licenIndex];
        AppSettings.testMinutes = ResourceTables.testMinutes[licenIndex];

        // All tabs are reset to the off style first so only the selected one ends up highlighted.
        for (int i = 0; i < licenTexts.length; i++) {
            licenTexts[i].setBackgroundResource(R.drawable.bg_licen_off);
            licenTexts[i].setTextColor(getResources().getColor(R.color.darkgray));
        }
        licenTexts[licenIndex].setBackgroundResource(R.drawable.bg_licen_on);
        licenTexts[licenIndex].setTextColor(getResources().getColor(R.color.main_dark));

        // The same three refreshes as onCreate, now for the new license code.
        updateProblemStats();
        updateRanking();
        updateScoreChart();
    }

    public void onClick_btnMenu(View view) {
        int index = Integer.parseInt(view.getTag().toString());
        String[] menuName = getResources().getStringArray(R.array.menu_name);
        // updateLevel gives the menu13 image the tag "-2" while points are under 1000; the toast
        // says it unlocks at Level2.
        if (view.getTag() == "-2") {
            Toast.makeText(this, "Level2에서 해제됩니다.", Toast.LENGTH_SHORT).show();
        } else if (index == 1) { // 즐겨찾기
            // Counts active bookmarked questions for the current license, so the bookmark screen
            // opens only when there is something to show.
            String sql = "SELECT count(*) FROM licen_prob WHERE license_cd = '" + AppSettings.licenseCode + "' AND use_yn = 'Y' AND bookmark = 'Y'";
            Cursor cursor = database.rawQuery(sql, null);
            // count(*) always yields exactly one row, so moving to it needs no check.
            cursor.moveToNext();
            if (cursor.getInt(0) == 0) {
                Toast.makeText(this, "즐겨찾기로 등록된 문항이 없습니다.", Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(MainActivity.this, activityClasses[index]);
                intent.putExtra("title", menuName[index]);
                startActivityForResult(intent, index);
            }
            cursor.close();
        } else if (index == 5) { // 포인트 충전하기
            // Index 5 has no activity; it opens the reward popup centered, with ddayText used only
            // as the parent view for the window.
            rewardPopup.showAtLocation(ddayText, Gravity.CENTER, 0, 0);
        } else {
            Intent intent = new Intent(MainActivity.this, activityClasses[index]);
            intent.putExtra("title", menuName[index]);
            startActivityForResult(intent, index);
        }
    }

    public void onClick_btnSet(View view) {
        Intent intent = new Intent(this, SettingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    public void onClick_setDday(View view) {
        // The stored target date, or an empty string when none is set, is handed to the picker as
        // its starting value.
        String ddayStr = getSharedPreferences("data", Context.MODE_PRIVATE).getString("str_dday", "");
        DatePickerDialog dlg = new DatePickerDialog(1, this, ddayStr);
        dlg.show();
    }

    private void updateDday() { // My목표
        Date today = new Date();
        DateFormat fmtDatetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String datetime = fmtDatetime.format(today);

        DateFormat fmtDate = new SimpleDateFormat("yyyy-MM-dd");
        String tod = fmtDate.format(today);
        SharedPreferences prefs = getSharedPreferences("data", Context.MODE_PRIVATE);
        String ddayStr = prefs.getString("str_dday", "");
        if (ddayStr.length() > 0) {
            Date datDday = null;
            try {
                // Re-parsing today from its date-only string drops the time of day, so the
                // difference below counts whole days; a target three days ahead gives D-3.
                today = fmtDate.parse(tod);
                datDday = fmtDate.parse(ddayStr);
            } catch(ParseException pe) {}
            // The millisecond difference divided by one day's milliseconds truncates toward zero.
            long cntDay = (datDday.getTime() - today.getTime()) / (24 * 60 * 60 * 1000);
            if (cntDay > 0) {
                ddayText.setText("D-" + String.valueOf(cntDay));
                ddayImage.setImageResource(R.drawable.ic_dday);
                // More than 30 days left fills the bar; otherwise it is proportional, e.g. 15 days
                // gives 15*100/30 = 50.
                if ( cntDay > 30) {
                    ddayProgress.setProgress(100);
                } else {
                    ddayProgress.setProgress((int) (cntDay * 100 / 30));
                }
            } else if (cntDay == 0) {
                ddayText.setText("D-day");
                ddayImage.setImageResource(R.drawable.ic_dday_bomb);
                ddayProgress.setProgress(0);
            } else {
                // Past targets are shown as a positive count after the date, D+n.
                cntDay *= -1;
                ddayText.setText("D+" + String.valueOf(cntDay));
                ddayImage.setImageResource(R.drawable.ic_dday_bomb);
                ddayProgress.setProgress(0);
            }
        }

        String attendDay = prefs.getString("attend_day", "");
        // attend_day holds the last day the bonus was paid; since this runs on every resume,
        // comparing it to today pays the 100 points only once per calendar day.
        if (!tod.equals(attendDay)) { // 출석체크 100포인트
            AppSettings.addPoints(this, 100);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("attend_day", tod);
            editor.commit();
            new PointDialog(this, R.layout.dialog_point, "출석완료", 100).show();
        }

        // Runs after the bonus so the shown points and level already include it.
        updateLevel();
    }

    private void updateProblemStats() {
        // One row with the total question count and how many were shown at least once (show_cnt
        // above 0).
        String sql = "SELECT count(*), sum(case when show_cnt > 0 then 1 else 0 end) FROM licen_prob WHERE license_cd = '" + AppSettings.licenseCode + "'";
        Cursor cursor = database.rawQuery(sql, null);
        cursor.moveToNext();
        int total = cursor.getInt(0), showCnt = cursor.getInt(1);
        cursor.close();
        // With no questions the previous text and problemPercent are kept; otherwise e.g. 120 seen
        // of 400 gives 30%.
        if (total > 0) {
            problemPercent = showCnt * 100 / total;
            cntShowText.setText(String.valueOf(showCnt) + "문항 (" + String.valueOf(problemPercent) + "%)");
            cntTotalText.setText(String.valueOf(total) + "문항");
        }
    }

    private void updateRanking() { // scaled_score
        // IFNULL turns the missing average of a license with no tests into 0.
        String sql = "SELECT IFNULL(avg(scaled_score), 0) FROM licen_test WHERE license_cd = '" + AppSettings.licenseCode + "'";
        Cursor cursor = database.rawQuery(sql, null);
        cursor.moveToNext();
        // The integer form feeds the label and the test progress bar; the float form is sent to
        // the server.
        testAverage = cursor.getInt(0);
        float avgScore = cursor.getFloat(0);
        cursor.close();
        scoreText.setText("평균 "+String.valueOf(testAverage)+"점");

        String[] keys = {"lcd", "score"};
        String[] values = {AppSettings.licenseCode, String.valueOf(avgScore)};
        // Request code 1 routes the reply to case 1 in onSuccess and failures to onError.
        new PostRequestTask(1, this, "get_ranking.php", keys, values).execute();
    }

    private void updateScoreChart() {
        // Entries and chart data are cleared first; otherwise points from a previous license or
        // refresh would pile up.
        totalChartEntries.clear();
        myChartEntries.clear();
        lineChart.clear();

        // Newest seven rows in descending order; the loop below reverses them so the chart runs
        // oldest to newest.
        String sql = "SELECT test_dt, scaled_score FROM licen_test WHERE license_cd = '" + AppSettings.licenseCode + "' ORDER BY test_dt desc LIMIT 7"; // 7개 까지만 최신순서
        Cursor cursor = database.rawQuery(sql, null);
        int cnt = cursor.getCount();
        // With no tests the chart area is hidden and nothing is built.
        if (cnt == 0) {
            chartLayout.setVisibility(View.GONE);
            cursor.close();
            return;
        } else {
            chartLayout.setVisibility(View.VISIBLE);
        }

        final int[] myScores = new int[cnt];
        final String[] myDates = new String[cnt];
        final String[] strDateLabels = new String[cnt];
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToNext();
            myDates[i] = cursor.getString(0);
            myScores[i] = cursor.getInt(1);
        }
        cursor.close();

        int month, day;
        for (int i = 0; i < cnt; i++) {
            // The reference line is flat at AppSettings.passScore for every point.
            totalChartEntries.add(new Entry(i, AppSettings.passScore));
            // Point i takes row cnt-1-i: with cnt 3, x=0 is row 2 (oldest) and x=2 is row 0
            // (newest).
            myChartEntries.add(new Entry(i, myScores[cnt - 1 - i]));
            // Reads characters 5-6 as month and 8-9 as day of a yyyy-MM-dd prefix; parseInt drops
            // leading zeros, so "05" and "09" become the label 5/9.
            month = Integer.parseInt(myDates[cnt - 1 - i].substring(5, 7));
            day = Integer.parseInt(myDates[cnt - 1 - i].substring(8, 10));
            strDateLabels[i] = String.valueOf(month) + "/" + String.valueOf(day);
        }

        // The first set is the pass-score reference line, drawn below as a thin dashed gray line;
        // the second is the user's scores as a thicker bezier curve with circles.
        LineDataSet total = new LineDataSet(totalChartEntries, "합격 점수");
        LineDataSet my = new LineDataSet(myChartEntries, "나의 점수");

        total.setLineWidth(2f);
        total.setColor(Color.parseColor("#cccccc"));
        total.D0(false);
        total.enableDashedLine(5f, 5f, 0f);
        total.o0(false);

        my.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        my.setLineWidth(4f);
        my.setCircleRadius(5f);
        my.setCircleHoleRadius(3f);
        my.z0(Color.parseColor("#ffffff"));
        my.A0(Color.parseColor("#d32047"));
        my.setColor(Color.parseColor("#dddddd"));
        my.setValueTextSize(12f);

        // Point values are shown as whole numbers, e.g. 72.0 becomes 72.
        my.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return String.valueOf((int) value);
            }
        });

        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        dataSets.add(total);
        dataSets.add(my);

        LineData lineData = new LineData(dataSets);
        lineChart.setData(lineData);

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        // Granularity 1 keeps axis labels on whole entry indexes, which the label formatter needs.
        xAxis.setGranularity(1f);
        xAxis.I(0.2f);
        xAxis.setTextSize(12f);

        // Maps each x index to its month/day label; an index outside the array is caught and gives
        // an empty label.
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                String strOut = "";
                try {
                    strOut = strDateLabels[(int) value];
                } catch (Exception me) {
                }
                return strOut;
            }
        });

        lineChart.getAxisLeft().setDrawGridLines(false);
        YAxis right = lineChart.getAxisRight();
        right.F(false);
        right.D(false);
        right.setDrawGridLines(false);
        Legend legend = lineChart.getLegend();
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend.setTextSize(14f);
        legend.setForm(Legend.LegendForm.CIRCLE);
        legend.J(10f);
        legend.H(10f);
        legend.g(false);

        Description desc = new Description();
        desc.setText("");
        lineChart.setDescription(desc);
        lineChart.f(2000, Easing.e);
        // Touch is off, so the chart is display-only.
        lineChart.setTouchEnabled(false);

        // Redraws with the new data.
        lineChart.invalidate();
    }

    /**
     * Both counters restart at 0; the worker steps each one by 1 every 20 ms until it reaches its
     * target and posts message 0 after every step. With targets 30 and 75 the loop runs 75 times,
     * about 1.5 s, and the problem bar stops at 30.
     */
    private void animateProgress() {
        problemProgressValue = 0;
        testProgressValue = 0;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (problemProgressValue < problemPercent || testProgressValue < testAverage) {
                    if (problemProgressValue < problemPercent)
                        problemProgressValue++;
                    if (testProgressValue < testAverage)
                        testProgressValue++;
                    progressHandler.sendEmptyMessage(0);
                    SystemClock.sleep(20);
                }
            }
        }).start();
    }

    private void fetchExitAd() {
        // Every outcome ends in showExitAd: an ad row passes its fields, while no rows or an error
        // pass null, which leads to the exit dialog.
        AppSettings.requestAdInfo(new ResponseListener() {
            @Override
            public void onSuccess(int requestCode, Vector<String[]> responseData) {
                if (responseData.size() > 0) {
                    showExitAd(responseData.get(0));
                } else {
                    showExitAd(null);
                }
            }

            @Override
            public void onError(int requestCode, String errorMessage) {
                showExitAd(null);
            }
        }, "X", "Exit");
    }

    /**
     * When present, adInfo needs at least three fields: image path, link and ad id. An empty
     * image path also falls back to the dialog.
     */
    private void showExitAd(String[] adInfo) {
        String adPath="", refUrl="", adId="";

        SharedPreferences prefs = getSharedPreferences("data", Context.MODE_PRIVATE);
        // Screen size comes from preferences, defaulting to 1080 by 1920.
        AppSettings.screenWidth = prefs.getInt("width", 1080);
        AppSettings.screenHeight = prefs.getInt("height", 1920);

        if (adInfo != null) {
            adPath = adInfo[0];
            refUrl = adInfo[1];
            adId = adInfo[2];
        }
        if (adPath.length() > 0) { // 광고 적용
            Intent intent = new Intent(this, AdExitActivity.class);
            intent.putExtra("img_url", adPath);
            intent.putExtra("link_url", refUrl);
            intent.putExtra("ad_id", adId);
            // Request code 9 is handled in onActivityResult, which finishes this screen on an OK
            // result.
            startActivityForResult(intent, 9);
        } else { // 기존 종료팝업 적용
            new ExitDialog(this).show();
        }
    }

    private void updateLevel() {
        SharedPreferences prefs = getSharedPreferences("data", Context.MODE_PRIVATE);
        // Points come from my_point, defaulting to 0 when never stored.
        int myPoint = prefs.getInt("my_point", 0);
        String pointFmt = NumberFormat.getInstance().format(myPoint);
        pointText.setText(pointFmt);
        // Level thresholds: under 1000 is level 1, under 3000 level 2, under 6000 level 3, under
        // 10000 level 4, and level 5 otherwise; 2500 points gives level 2.
        if (myPoint < 1000)
            levelImage.setImageResource(R.drawable.ic_level1);
        else if (myPoint < 3000)
            levelImage.setImageResource(R.drawable.ic_level2);
        else if (myPoint < 6000)
            levelImage.setImageResource(R.drawable.ic_level3);
        else if (myPoint < 10000)
            levelImage.setImageResource(R.drawable.ic_level4);
        else
            levelImage.setImageResource(R.drawable.ic_level5);
        // From 1000 points the menu13 item unlocks; its tag "2" makes onClick_btnMenu open
        // activityClasses[2].
        if (myPoint >= 1000) {
            menu13Image.setImageResource(R.drawable.ic_menu13);
            menu13Image.setTag("2");
        } else {
            menu13Image.setImageResource(R.drawable.ic_menu13_off);
            menu13Image.setTag("-2");
        }
    }

    private void setupRewardPopup() {
        // The popup fills the screen size held in AppSettings when onCreate runs, and is focusable
        // so it takes input while open.
        int width = AppSettings.screenWidth;
        int height = AppSettings.screenHeight;
        final View llForm = View.inflate(this, R.layout.popup_reward, null);
        rewardPopup = new PopupWindow(llForm, width, height, true);
        TextView txtPoint = llForm.findViewById(R.id.txtPoint);
        final ImageView btnOk = llForm.findViewById(R.id.btnOk);
        final ImageView btnCancel = llForm.findViewById(R.id.btnCancel);

        // The popup always shows a fixed 50.
        txtPoint.setText(String.valueOf(50));
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the reward request to rewardAd, then closes the prompt.
                rewardAd.checkAdCooldown();
                rewardPopup.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rewardPopup.dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Settings load first because the queries below filter on AppSettings.licenseCode.
        AppSettings.loadSettings(this);

        adBanner = new FooterAd(this);
        popupAd = new PopupAd(this);
        rewardAd = new RewardAd(this);

        dbHelper = new LicenseDbHelper(this);
        // One readable database stays open for the activity's life and is closed in onDestroy.
        database = dbHelper.getReadableDatabase();

        ddayText = findViewById(R.id.txtDday);
        ddayImage = findViewById(R.id.imgDday);
        levelImage = findViewById(R.id.imgLevel);
        menu13Image = findViewById(R.id.imgMenu13);
        pointText = findViewById(R.id.txtPoint);

        cntTotalText = findViewById(R.id.txtCntTot);
        cntShowText = findViewById(R.id.txtCntShow);
        scoreText = findViewById(R.id.txtScore);
        lineChart = findViewById(R.id.lineChart);

        problemProgress = findViewById(R.id.progressProblem);
        testProgress = findViewById(R.id.progressTest);
        ddayProgress= findViewById(R.id.progressDday);
        chartLayout = findViewById(R.id.divChart);
        licenTexts[0] = findViewById(R.id.txtLicen1);
        licenTexts[1] = findViewById(R.id.txtLicen2);

        checkNotice(); // 공지확인

        // onResume runs after onCreate, so animateProgress starts from the values computed here.
        updateProblemStats();
        updateRanking();
        updateScoreChart();

        // rewardPopup stays null until this runs, so menu index 5 relies on onCreate having
        // finished.
        setupRewardPopup();
    }

    private void checkNotice() {
        // The launching intent carries the notice fields; an empty notice_no means there is no
        // notice.
        String noticeNo = getIntent().getExtras().getString("notice_no");
        String today = getIntent().getExtras().getString("notice_today");
        String notice_msg = getIntent().getExtras().getString("notice_msg");
        if (noticeNo.length() > 0) {
            SharedPreferences prefs = getSharedPreferences("data", Context.MODE_PRIVATE);
            // The notice is skipped only when both the stored TODAY and NOTICE values match this
            // notice's day and number.
            if (!( today.equals(prefs.getString("TODAY", ""))
                    && noticeNo.equals(prefs.getString("NOTICE", "")) )) {
                String url = getIntent().getExtras().getString("notice_img");
                String link = getIntent().getExtras().getString("notice_link");
                new NoticeDialog(this, noticeNo, url, link, today).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The database closes before the process is ended below.
        dbHelper.close();

        // The current point total is posted to the server while shutting down; the process ends
        // below, so this waits for the post to be sent.
        String pointStr = String.valueOf(getSharedPreferences("data", Context.MODE_PRIVATE).getInt("my_point", 0));
        String[] keys = {"sid", "pid", "point"};
        String[] values = {AppSettings.systemId, "", pointStr};
        try {
            // Any failure of the post is swallowed so shutdown continues.
            new PostRequestTask("app_logout.php", keys, values).execute().get();
        } catch (Exception e) {
        }

        // Views are recycled before the affinity is finished and System.exit(0) ends the process.
        ViewCleaner.recycleView(this, android.R.id.content);
        System.gc();
        super.onDestroy();
        ActivityCompat.finishAffinity(this);
        System.runFinalization();
        System.exit(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The banner stops refreshing while the screen is hidden.
        adBanner.pauseRefresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adBanner.resumeRefresh();
        // Running on every resume keeps the countdown, attendance bonus and level current after
        // returning from other screens.
        updateDday();
        animateProgress();
    }
}
