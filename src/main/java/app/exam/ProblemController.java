/*
 * Drives one quiz screen: it binds the question, choice and comment views, loads a problem row
 * from the license SQLite database, and shows its choices as text or images in the order held in
 * choiceOrder. Choice taps go to toggleChoice, which rebuilds the selection strings. Practice
 * screens (screenType below 3) then show a correct/wrong popup, while screenType 3 reports to the
 * host activity's StatusListener. screenType 4 shows stored selections next to the correct
 * choices. loadProblem must run before any tap or bookmark toggle, because answerNumbers,
 * correctAnswer and problemId come from it, and close releases the database helper.
 */
package app.exam;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvotix.caregiver.R;

import app.license.AppSettings;
import license.LicenseDbHelper;
import app.license.SoundPlayer;
import app.license.StatusListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Keeps one problem's display and answer state at a time; each loadProblem call replaces it.
 */
public class ProblemController {

    private Activity activity;

    /**
     * problemId is the row that toggleBookmark updates; selectedCount counts true entries in
     * selected; screenType picks the behaviour branches in the constructor, loadProblem and
     * toggleChoice.
     */
    private int problemId, selectedCount, screenType;
    /**
     * Taps change the selection only when quizMode is 2; with 1, loadProblem on a practice screen
     * highlights the correct choices at once.
     */
    public int quizMode;
    private String bookmarkFlag;

    private boolean correct;
    private String correctAnswer;
    /**
     * selectedAnswer holds the original choice numbers, ascending and comma-joined;
     * selectedIndexes holds the 1-based screen positions; selectedMarks holds the circled numerals
     * of those positions.
     */
    public String selectedAnswer, selectedIndexes, selectedMarks;
    private String lastSql;

    /**
     * Pieces of correctAnswer split on commas; their count is how many choices a complete answer
     * needs.
     */
    private String[] answerNumbers;

    /**
     * Maps each screen position to a 0-based original choice column, so position i shows column
     * 3+choiceOrder[i] or image column 10+choiceOrder[i].
     */
    public int[] choiceOrder;
    private boolean[] selected;

    private int[] numberIds, examIds, imageIds, dividerIds;
    private TextView[] numberViews, examViews, allViews;
    private ImageView[] examImages;
    private LinearLayout[] examDividers;
    private String[] circledNumbers;
    private TextView subjectView, probNoView, questionView, question2View, commentView;
    private ImageView imageView, bookmarkButton, oxImageView;
    private LinearLayout commentLayout, helpLayout;
    private PopupWindow popupWindow;
    private Button okButton;
    private LicenseDbHelper dbHelper;
    private SQLiteDatabase database;
    private SoundPlayer soundPlayer;

    /**
     * Binding and the font size come before showPopup, because showPopup builds views that the
     * later calls rely on. The database is opened read-only by name, but loadProblem and
     * toggleBookmark also run UPDATE statements on it.
     */
    public ProblemController(Activity activity, int screenType) {

        circledNumbers = new String[]{"①", "②", "③", "④", "⑤"};

        problemId = 0;
        quizMode = 1;
        selectedCount = 0;
        bookmarkFlag = "";
        correct = false;
        selectedAnswer = "";
        selectedIndexes = "";
        selectedMarks = "";
        lastSql = "";

        this.activity = activity;
        this.screenType = screenType;

        //widget 설정
        bindViews();

        //저장된 글자크기 적용
        resizeFont(0);

        // Practice screens (below 3) get the result popup and keep quizMode 1; screenType 3 allows
        // selection; screenType 4 only displays results.
        if (screenType < 3) {
            showPopup();
        } else if (screenType == 3) {
            quizMode = 2;
        } else if (screenType == 4) {
            quizMode = 1;
        }

        dbHelper = new LicenseDbHelper(activity);
        database = dbHelper.getReadableDatabase();
        soundPlayer = new SoundPlayer(activity);
    }

    private void bindViews() {
        // These id tables hold five entries, as do circledNumbers and the identity choiceOrder, so
        // AppSettings.choiceCount must not exceed 5.
        numberIds = new int[]{R.id.txtNo01, R.id.txtNo02, R.id.txtNo03, R.id.txtNo04, R.id.txtNo05};
        examIds = new int[]{R.id.txtExam01, R.id.txtExam02, R.id.txtExam03, R.id.txtExam04, R.id.txtExam05};
        imageIds = new int[]{R.id.imgExam01, R.id.imgExam02, R.id.imgExam03, R.id.imgExam04, R.id.imgExam05};
        dividerIds = new int[]{R.id.divExam01, R.id.divExam02, R.id.divExam03, R.id.divExam04, R.id.divExam05};

        numberViews = new TextView[AppSettings.choiceCount];
        examViews = new TextView[AppSettings.choiceCount];
        examImages = new ImageView[AppSettings.choiceCount];
        examDividers = new LinearLayout[AppSettings.choiceCount];
        selected = new boolean[AppSettings.choiceCount];
        // The first choiceCount slots hold number views and the next choiceCount hold choice texts.
        // Five fixed views follow, and resizeFont sets the size on all of them.
        allViews = new TextView[(AppSettings.choiceCount * 2) + 5];

        // One shared listener serves every choice view; each view's tag holds its 0-based
        // position, so the tag tells which choice was tapped.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (quizMode == 2)
                    toggleChoice(Integer.parseInt(view.getTag().toString()));
            }
        };

        subjectView = activity.findViewById(R.id.txtSubject);
        probNoView = activity.findViewById(R.id.txtProbNo);
        questionView = activity.findViewById(R.id.txtQuestion);
        question2View = activity.findViewById(R.id.txtQuestion2);

        for (int i = 0; i < examViews.length; i++) {
            numberViews[i] = activity.findViewById(numberIds[i]);
            numberViews[i].setTextColor(AppSettings.textColor);
            examViews[i] = activity.findViewById(examIds[i]);
            examImages[i] = activity.findViewById(imageIds[i]);
            examDividers[i] = activity.findViewById(dividerIds[i]);
            numberViews[i].setTag(i);
            numberViews[i].setOnClickListener(listener);
            examViews[i].setTag(i);
            examViews[i].setOnClickListener(listener);
            examImages[i].setTag(i);
            examImages[i].setOnClickListener(listener);
            allViews[i] = numberViews[i];
            allViews[AppSettings.choiceCount + i] = examViews[i];
        }

        imageView = activity.findViewById(R.id.imgView);

        bookmarkButton = activity.findViewById(R.id.btnMark);

        // commentLayout is found here, but nothing in this class changes it.
        commentView = activity.findViewById(R.id.txtComment);
        commentLayout = activity.findViewById(R.id.divComment);

        helpLayout = activity.findViewById(R.id.divHelp);
        // The help area is shown only on the result screen (4); INVISIBLE keeps its space in the
        // layout on the other screens.
        if (screenType == 4) {
            helpLayout.setVisibility(View.VISIBLE);
        } else {
            helpLayout.setVisibility(View.INVISIBLE);
        }

        allViews[AppSettings.choiceCount * 2] = probNoView;
        allViews[(AppSettings.choiceCount * 2) + 1] = questionView;
        allViews[(AppSettings.choiceCount * 2) + 2] = question2View;
        allViews[(AppSettings.choiceCount * 2) + 3] = subjectView;
        allViews[(AppSettings.choiceCount * 2) + 4] = commentView;
    }

    /**
     * The popup fills the whole screen and is focusable, so it takes touches until it is
     * dismissed. oxImageView and okButton exist only after this runs, so only screenType below 3
     * may reach showResultPopup.
     */
    private void showPopup() {
        int width = AppSettings.screenWidth;
        int height = AppSettings.screenHeight;
        View popupView = View.inflate(activity, R.layout.popup_problem, null);
        popupWindow = new PopupWindow(popupView, width, height, true);
        //팝업 내 objects, 뷰 이벤트 등록
        oxImageView = popupView.findViewById(R.id.imgOX);
        okButton = popupView.findViewById(R.id.btnOk);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePopup();
            }
        });
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Clears the flags, colours and boxes, and also the check backgrounds that showResultMarks
     * sets. The selection strings are left as they are.
     */
    private void resetSelection() {
        selectedCount = 0;
        for (int i = 0; i < AppSettings.choiceCount; i++) {
            selected[i] = false;
            numberViews[i].setTextColor(AppSettings.textColor);
            numberViews[i].setBackgroundResource(R.drawable.blank);
            examViews[i].setTextColor(AppSettings.textColor);
            examDividers[i].setBackgroundResource(R.drawable.blank);
        }
    }

    /**
     * Returns false and shows a toast when no row matches the license code and id. A nonzero no
     * replaces the stored problem number in the display.
     */
    public boolean loadProblem(int id, int no) {
        resetSelection();
        //getProblemInfo
        problemId = id;
        lastSql = "SELECT prob_no, question, question2, exam_01, exam_02, exam_03, exam_04, exam_05, " +
                "    correct, image_no, image_01, image_02, image_03, image_04, image_05, " +
                "    comment, cmt_01, cmt_02, cmt_03, cmt_04, cmt_05, bookmark, show_cnt, exam_seq, " +
                "    B.subject_nm " +
                " FROM licen_prob A, licen_subject B " +
                "WHERE A.license_cd = B.license_cd AND A.subject_cd = B.subject_cd " +
                "  AND A.license_cd = '" + AppSettings.licenseCode + "' AND prob_id = " + id;
        Cursor cursor = database.rawQuery(lastSql, null);
        if (cursor.moveToNext()) {
            int num = no == 0 ? cursor.getInt(0) : no;
            probNoView.setText(String.valueOf(num));
            subjectView.setText("  [ " + cursor.getString(24) + " ]");
            questionView.setText(cursor.getString(1));

            // An empty question2 column hides the second question view; GONE also removes its
            // space.
            if (cursor.getString(2).length() > 0) {
                question2View.setVisibility(View.VISIBLE);
                question2View.setText(cursor.getString(2));
            } else {
                question2View.setVisibility(View.GONE);
            }

            //setChoiceOrder
            if (screenType < 3) {
                //0, 1, 2, 3, 4
                choiceOrder = Arrays.stream("0,1,2,3,4".split(",")).mapToInt(Integer::parseInt).toArray();
            }

            // Whether the first choice text is empty decides the type for all choices: text
            // columns 3 to 7, or image names in columns 10 to 14.
            if (cursor.getString(3).length() > 0) {
                //text type
                for (int i = 0; i < AppSettings.choiceCount; i++) {
                    examViews[i].setText(cursor.getString(3 + choiceOrder[i]));
                    examViews[i].setVisibility(View.VISIBLE);
                    examImages[i].setVisibility(View.GONE);
                }
            } else {
                //image type
                for (int i = 0; i < AppSettings.choiceCount; i++) {
                    // The drawable is found by name, "pimg" plus the column value. An unknown name
                    // gives id 0.
                    int rid = activity.getResources().getIdentifier("pimg" + cursor.getString(10 + choiceOrder[i]), "drawable", activity.getPackageName());
                    examImages[i].setImageResource(rid);
                    examImages[i].setVisibility(View.VISIBLE);
                    examViews[i].setVisibility(View.GONE);
                }
            }

            if (cursor.getString(9).length() > 0) {
                int rid = activity.getResources().getIdentifier("pimg" + cursor.getString(9), "drawable", activity.getPackageName());
                imageView.setImageResource(rid);
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }

            // correctAnswer is compared as a string with selectedAnswer, so a match needs the
            // stored value in the same ascending comma-joined form.
            correctAnswer = cursor.getString(8);
            answerNumbers = correctAnswer.split(",");
            bookmarkFlag = cursor.getString(21);

            // The cursor is closed after all column reads, before the UPDATE below.
            cursor.close();

            if (bookmarkFlag.equals("Y")) {
                bookmarkButton.setImageResource(R.drawable.ic_bookmark_on);
            } else {
                bookmarkButton.setImageResource(R.drawable.ic_bookmark_off);
            }

            // Only screenType 1 counts a view in show_cnt. On screenType 3 and 4, the loaded
            // problem starts from the selectedIndexes value it holds at load time, because
            // resetSelection does not clear it.
            if (screenType < 3) {
                if (quizMode == 1) {
                    showCorrectChoices();
                }
                if (screenType == 1) {
                    lastSql = "UPDATE licen_prob SET show_cnt = show_cnt+1 WHERE license_cd = '" + AppSettings.licenseCode + "' AND prob_id = " + id;
                    database.execSQL(lastSql);
                }
            } else if (screenType == 3) {
                restoreSelections();
            } else if (screenType == 4) {
                showResultMarks();
            }

            return true;
        } else {
            cursor.close();
            Toast.makeText(activity, "문항정보가 없습니다.", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * answeredCount reports the change in completed answers. It starts at -1 when the selection
     * was already complete and gains 1 when it is complete after the tap. So complete to
     * incomplete gives -1, incomplete to complete gives +1, and other cases give 0.
     */
    private void toggleChoice(int index) {

        boolean completed = selectedCount == answerNumbers.length ? true : false;
        int answeredCount = completed ? -1 : 0;

        if (selected[index]) {
            selected[index] = false;
            numberViews[index].setTextColor(AppSettings.textColor);
            examViews[index].setTextColor(AppSettings.textColor);
            examDividers[index].setBackgroundResource(R.drawable.blank);
            selectedCount--;
        } else {
            // With a full selection, picking another choice clears all picks first, so the count
            // can never exceed answerNumbers.length. For example, with 2 needed and 2 picked, a
            // third tap leaves only the new one.
            if (selectedCount == answerNumbers.length) {
                //초기화
                for (int i = 0; i < selected.length; i++) {
                    selected[i] = false;
                    numberViews[i].setTextColor(AppSettings.textColor);
                    examViews[i].setTextColor(AppSettings.textColor);
                    examDividers[i].setBackgroundResource(R.drawable.blank);
                }
                selectedCount = 0;
            }
            selected[index] = true;
            numberViews[index].setTextColor(AppSettings.darkBlueColor);
            examViews[index].setTextColor(AppSettings.darkBlueColor);
            examDividers[index].setBackgroundResource(R.drawable.bg_box_correct);
            selectedCount++;
        }

        if (selectedCount == answerNumbers.length) {
            answeredCount++;
            completed = true;
        } else {
            completed = false;
        }

        //선택한 문항을 배열로 변경
        ArrayList<Integer> choiceNumbers = new ArrayList<>();

        //마지막 선택값 처리 [선원선택,순수번호, 그림번호:원숫자]
        selectedAnswer = "";
        selectedIndexes = "";
        selectedMarks = "";
        // Example: choiceOrder {2,0,1,3,4} with positions 0 and 2 picked gives choiceNumbers
        // [3,2]. Sorting makes selectedAnswer "2,3"; selectedIndexes becomes "1,3" and
        // selectedMarks "①③".
        for (int i = 0; i < selected.length; i++) {
            if (selected[i]) {
                choiceNumbers.add(choiceOrder[i] + 1);
                selectedIndexes += "," + String.valueOf(i + 1);
                selectedMarks += circledNumbers[i];
            }
        }
        if (choiceNumbers.size() > 0) {
            Collections.sort(choiceNumbers);
            for (int i = 0; i < choiceNumbers.size(); i++) {
                selectedAnswer += "," + choiceNumbers.get(i);
            }
            // substring(1) removes the leading comma that the loop put before the first entry. It
            // runs only when at least one choice is picked, so empty strings stay empty.
            selectedAnswer = selectedAnswer.substring(1);
            selectedIndexes = selectedIndexes.substring(1);
        }

        if (screenType < 3) {
            showResultPopup();
        } else if (screenType == 3) {
            // The status call runs on every tap, partial or not. correct is true only when the
            // whole selection matches.
            if (selectedAnswer.equals(correctAnswer)) {
                correct = true;
            } else {
                correct = false;
            }

            ((StatusListener) activity).onStatus(1, completed, correct, answeredCount);
        }
    }

    /**
     * Clears the screen selection after the result. A correct result makes the activity receive
     * onDetail with code 5.
     */
    private void closePopup() {
        popupWindow.dismiss();
        resetSelection();
        if (correct) {
            StatusListener listener = (StatusListener) activity;
            if (listener != null) {
                listener.onDetail(5, 0, 0, "");
            }
        }
    }

    private void showResultPopup() {
        // The popup appears only once enough choices are picked; until then, taps only change the
        // highlight.
        if (selectedCount >= answerNumbers.length) {

            if (selectedAnswer.equals(correctAnswer)) {
                correct = true;
                oxImageView.setImageResource(R.drawable.img_o);
                soundPlayer.playDingDong();
            } else {
                correct = false;
                oxImageView.setImageResource(R.drawable.img_x);
                soundPlayer.playDing();
            }
            popupWindow.showAtLocation(questionView, Gravity.CENTER, 0, 0);

            // With autoNext, the OK button is hidden and the popup closes after 1400 ms.
            // closePopup runs through runOnUiThread because the timer fires off the UI thread.
            if (AppSettings.autoNext) {
                okButton.setVisibility(View.GONE);
                //background 에서 대기하려면 따로 Thread를 사용함
                new Thread(new Runnable() {
                    public void run() {
                        final Timer timer = new Timer();
                        TimerTask t = new TimerTask() {
                            @Override
                            public void run() {
                                // A one-shot: cancelling the timer lets its thread end.
                                timer.cancel();
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        closePopup();
                                    }
                                });
                            }
                        };
                        timer.schedule(t, 1400);
                    }
                }).start();
            } else {
                okButton.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Highlights each screen position whose original column matches any listed answer. Example:
     * answer "2" and choiceOrder[3] == 1 highlight position 3.
     */
    private void showCorrectChoices() {
        for (int i = 0; i < AppSettings.choiceCount; i++) {
            for (int j = 0; j < answerNumbers.length; j++) {
                if (choiceOrder[i] == (Integer.parseInt(answerNumbers[j]) - 1)) {
                    numberViews[i].setTextColor(AppSettings.darkBlueColor);
                    examViews[i].setTextColor(AppSettings.darkBlueColor);
                    examDividers[i].setBackgroundResource(R.drawable.bg_box_correct);
                }
            }
        }
    }

    /**
     * Rebuilds the flags and count from the 1-based selectedIndexes, so a later tap continues from
     * the earlier selection. Each index must be between 1 and choiceCount.
     */
    private void restoreSelections() {
        if (selectedIndexes.length() > 0) {
            String[] indexes = selectedIndexes.split(",");
            for (int i = 0; i < indexes.length; i++) {
                int index = Integer.parseInt(indexes[i]) - 1;
                numberViews[index].setTextColor(AppSettings.darkBlueColor);
                examViews[index].setTextColor(AppSettings.darkBlueColor);
                examDividers[index].setBackgroundResource(R.drawable.bg_box_correct);
                selected[index] = true;
                selectedCount++;
            }
        }
    }

    /**
     * Checks the number of each selected position, then highlights the correct ones. The problem
     * number gets an O or X background from comparing the selection strings.
     */
    private void showResultMarks() {
        if (selectedIndexes.length() > 0) {
            String[] indexes = selectedIndexes.split(",");
            for (int i = 0; i < indexes.length; i++) {
                //선택번호에 체크 표시
                int index = Integer.parseInt(indexes[i]) - 1;
                numberViews[index].setBackgroundResource(R.drawable.bg_check);
                for (int j = 0; j < answerNumbers.length; j++) {
                    if (choiceOrder[index] == (Integer.parseInt(answerNumbers[j]) - 1)) {
                        //정답번호에도 체크 표시
                        numberViews[index].setBackgroundResource(R.drawable.bg_check);
                    }
                }
            }
        }
        showCorrectChoices();
        if (selectedAnswer.equals(correctAnswer)) {
            probNoView.setBackgroundResource(R.drawable.bg_o);
        } else {
            probNoView.setBackgroundResource(R.drawable.bg_x);
        }
    }

    /**
     * The flag switches between "Y" and the empty string, and bookmark_dt is set to the database's
     * current time on every toggle, either way.
     */
    public void toggleBookmark() {
        int rid = 0;
        if (bookmarkFlag.equals("Y")) {
            rid = R.drawable.ic_bookmark_off;
            bookmarkFlag = "";
        } else {
            rid = R.drawable.ic_bookmark_on;
            bookmarkFlag = "Y";
        }
        bookmarkButton.setImageResource(rid);

        //저장
        lastSql = "UPDATE licen_prob SET bookmark = '" + bookmarkFlag + "', bookmark_dt = datetime('now') " +
                "WHERE license_cd = '" + AppSettings.licenseCode + "' AND prob_id = " + problemId;
        database.execSQL(lastSql);
    }

    /**
     * Adds amount to the stored size (default 17) and clamps it to 12 through 25. For example, a
     * stored 24 plus 3 gives 25. It then applies the size to every view in allViews and saves it,
     * so 0 just reapplies the saved size. commit writes at once, on the calling thread.
     */
    public void resizeFont(int amount) {
        SharedPreferences preferences = activity.getSharedPreferences("data", Context.MODE_PRIVATE);
        float size = preferences.getFloat("font_size", 17);
        logDebug("txtResize", "font_size=" + String.valueOf(size));

        size = size + amount;
        if (size < 12) {
            size = 12;
        } else if (size > 25) {
            size = 25;
        }

        for (int i = 0; i < allViews.length; i++) {
            allViews[i].setTextSize(size);
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat("font_size", size);
        editor.commit();
    }

    private void logDebug(String tag, String text) {}
}
