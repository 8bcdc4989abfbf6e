/*
 * Lets the user report a question. It first looks up the question's round and number in the local
 * database to label the dialog. On OK it posts the trimmed memo to reg_report.php, together with
 * the license code, problem id and system id; the memo is prefixed with the title in brackets when
 * a title is given. The server reply arrives through a ResponseListener and goes to
 * onReportResult, which closes the dialog only when the first field of the first row is "yes".
 * Otherwise a failure toast leaves the dialog open for another attempt.
 */
package app.license;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import license.LicenseDbHelper;

import com.ralvotix.caregiver.R;

import java.util.Vector;

public class ReportDialog extends Dialog {
    private Activity activity;

    private String problemId;
    private String problemTitle;

    private TextView problemText;
    private EditText memoInput;
    private String reportText = "";

    public ReportDialog(final Activity activity, String id, String title) {

        super(activity);

        this.activity = activity;

        problemId = id;
        problemTitle = title;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_report);
        setCancelable(false);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager.LayoutParams params= getWindow().getAttributes();
        params.width= AppSettings.screenWidth*11/12;
        params.height= AppSettings.screenHeight*3/4;
        getWindow().setAttributes(params);

        this.problemText = findViewById(R.id.txtProblem);
        this.memoInput = findViewById(R.id.edtMemo);

        LicenseDbHelper dbHelper = new LicenseDbHelper(this.activity);
        SQLiteDatabase readDB = dbHelper.getReadableDatabase();
        // Joins the question to its round table on license code and round number; only the first
        // matching row is used.
        Cursor cursor = readDB.rawQuery("SELECT B.time_info, A.prob_no " +
                " FROM licen_prob A, licen_prob_time B " + "WHERE A.license_cd = B.license_cd AND A.time_no = B.time_no " +
                "  AND A.license_cd = ? AND prob_id = ?",
                new String[]{String.valueOf(AppSettings.licenseCode), String.valueOf(problemId)});

        String prob_info = "";
        if (cursor.moveToNext()) {
            // The label is the round text, a dash, then the question number with a suffix; with no
            // match the label stays empty.
            prob_info = cursor.getString(0) + " - " + cursor.getString(1) + "번 문항";
        }

        // The query runs synchronously in the constructor, and both cursor and helper are closed
        // before the view is filled.
        cursor.close();
        dbHelper.close();

        this.problemText.setText(prob_info);

        final Button btnOk = findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitReport();
            }
        });

        final Button btnCancel = findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    private void submitReport() {
        this.reportText = this.memoInput.getText().toString().trim();
        // An empty or whitespace-only memo shows a toast and sends nothing.
        if (this.reportText.length() == 0) {
            Toast.makeText(this.activity,"내용이 없습니다.", Toast.LENGTH_SHORT).show();
            return;
        }

        // For example, title "Q" and memo "typo" send "[Q] typo"; problemTitle must not be null.
        if(this.problemTitle.length() > 0) this.reportText = "[" + this.problemTitle + "] " + this.reportText;

        ResponseListener listener = new ResponseListener() {
            @Override
            public void onSuccess(int callback_id, Vector<String[]> result) {
                // A reply with no rows is treated the same as an error.
                if (result.size() > 0) onReportResult(result.get(0));
                else {
                    onReportResult(null);
                }
            }

            @Override
            public void onError(int callback_id, String msg) {
                onReportResult(null);
            }
        };

        String[] keys = {"lcd","pid","sid","memo" };
        String[] values = {AppSettings.licenseCode, this.problemId, AppSettings.systemId, this.reportText};
        // Each tap on OK starts a new request, and the dialog stays open until a "yes" reply
        // arrives.
        new PostRequestTask(1, listener, "reg_report.php", keys, values).execute();
    }

    private void onReportResult(String[] result) {
        if (result != null && result[0].equals("yes")) {
            Toast.makeText(this.activity,"등록되었습니다.", Toast.LENGTH_SHORT).show();
            dismiss();

        } else{
            Toast.makeText(this.activity,"등록에 실패하였습니다.", Toast.LENGTH_SHORT).show();
        }
    }

}
