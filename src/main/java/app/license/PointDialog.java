/*
 * Shows a caller-chosen layout as a non-cancelable dialog covering 9/10 of the screen in each
 * direction. It fills in a memo and a "+N Point" label when the layout has those views, and closes
 * when the OK image is tapped.
 */
package app.license;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvotix.caregiver.R;

import java.util.Objects;

public class PointDialog extends Dialog {
    private Activity activity;
    public PointDialog(final Activity activity, int layout, String memo, int point) {

        super(activity);

        this.activity = activity;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layout);
        setCancelable(false);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager.LayoutParams params= getWindow().getAttributes();
        params.width= AppSettings.screenWidth*9/10;
        params.height= AppSettings.screenHeight*9/10;
        getWindow().setAttributes(params);

        TextView txtMemo = findViewById(R.id.txtMemo);
        // Layouts passed in may lack txtMemo or txtPoint, so a missing view is skipped; btnOk has
        // no such check and must exist.
        if (!Objects.isNull(txtMemo)) txtMemo.setText(memo);

        TextView txtPoint = findViewById(R.id.txtPoint);
        // For example, point 50 shows "+50 Point".
        if (!Objects.isNull(txtPoint)) txtPoint.setText("+" + String.valueOf(point) + " Point");

        final ImageView btnOk = findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
