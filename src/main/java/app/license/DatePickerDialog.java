/*
 * Shows a non-cancelable dialog whose DatePicker starts on a given date or today, and accepts only
 * dates after today. The picker's change listener keeps the year, month and day fields current.
 * The confirm button formats them as yyyy-MM-dd and compares the result with today at day
 * precision. It then either passes the text to the hosting activity's onDateSelected with the
 * stored request code and command 0 and closes, or shows a toast and stays open.
 */
package app.license;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Toast;

import com.ralvotix.caregiver.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DatePickerDialog extends Dialog {
    private int year = 0;
    private int month = 0;
    private int day = 0;

    private int requestCode = 0;
    private Activity app;

    /**
     * initialDate must be empty or start with a yyyy-MM-dd date. An empty value means today. The
     * hosting activity must implement DateSelectListener.
     */
    public DatePickerDialog(int requestCode, Activity app, String initialDate) {
        super(app);

        this.requestCode = requestCode;
        this.app = app;

        // The window feature must be requested before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_datepicker);
        // With cancel disabled, neither back nor a tap outside closes the dialog; only an accepted
        // date dismisses it.
        this.setCancelable(false);

        // A fully transparent window background lets only the layout's own background show.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        String startDate = initialDate;
        if (startDate.length() == 0) {
            long today = System.currentTimeMillis();
            Date todayDate = new Date(today);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            startDate = sdf.format(todayDate);
        }

        Log.d("DatePickerDialog", "tmpDate=" + startDate);
        // Fixed offsets read characters 0-3, 5-6 and 8-9. A month of "03" becomes 2 because
        // DatePicker months count from 0.
        year = Integer.parseInt(startDate.substring(0, 4));
        month = Integer.parseInt(startDate.substring(5, 7)) - 1;
        day = Integer.parseInt(startDate.substring(8, 10));
        Log.d("DatePickerDialog", "mYear=" + String.valueOf(year));
        Log.d("DatePickerDialog", "mMonth=" + String.valueOf(month));
        Log.d("DatePickerDialog", "mDay=" + String.valueOf(day));


        final DatePicker.OnDateChangedListener changeListener = new DatePicker.OnDateChangedListener() {
            public void onDateChanged(DatePicker view, int y, int m, int d) {
                year = y;
                month = m;
                day = d;
            }
        };

        DatePicker picker = this.findViewById(R.id.datePicker);
        picker.init(year, month, day, changeListener);

        Button confirmButton = this.findViewById(R.id.btnOk);
        confirmButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                String dateText;
                // Adding 1 turns the zero-based month back into calendar form, and the formats
                // zero-pad to four and two digits, so month 0 and day 5 end as "-01-05".
                dateText = String.format("%04d-", year) + String.format("%02d-", month + 1) + String.format("%02d", day);

                long today = System.currentTimeMillis();
                Date todayDate = new Date(today);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String todayStr = sdf.format(todayDate);
                Date selectDate = null;
                try {
                    // Formatting and re-parsing today drops the time of day. Both values are then
                    // midnight, so the difference counts whole days.
                    todayDate = sdf.parse(todayStr);
                    selectDate = sdf.parse(dateText);
                } catch (ParseException e) {
                }

                // Tomorrow gives 86,400,000 ms divided by 86,400,000, which is 1 and accepted.
                // Today gives 0 and a past day gives a negative value; both are rejected.
                long dDay = (selectDate.getTime() - todayDate.getTime()) / (1000 * 60 * 60 * 24);
                if (dDay > 0) {
                    DateSelectListener listener = (DateSelectListener) app;
                    if (listener != null) listener.onDateSelected(requestCode, 0, dateText);
                    dismiss();
                } else {
                    Toast.makeText(app, "오늘 이후의 날짜만 설정할 수 있습니다.", Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

}
