/*
 * Shows a notice image that opens linkUrl when tapped, sized to a portrait 3:4 box that fits the
 * screen. The image comes from a bundled drawable named after noticeId when one exists; otherwise
 * it is loaded from noticeUrl by ImageLoadTask. On OK, if the checkbox is ticked, todayKey and
 * noticeId are stored in the "data" preferences under TODAY and NOTICE, and then the dialog
 * closes.
 */
package app.license;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvotix.caregiver.R;

public class NoticeDialog extends Dialog{

    private Activity activity;
    private String noticeId;
    private String todayKey;
    private String linkUrl;

    private CheckBox dontShowCheck;

    public NoticeDialog(final Activity activity, String noticeId, String noticeUrl, String linkUrl, String todayKey){
        super(activity);

        this.activity = activity;
        this.noticeId = noticeId;
        this.todayKey = todayKey;
        this.linkUrl=linkUrl;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_notice);
        setCancelable(false);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ImageView btnNotice = findViewById(R.id.imgNotice);
        btnNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(linkUrl));
                activity.startActivity(intent);
            }
        });

        int img_width =  AppSettings.screenWidth;
        int img_height =  AppSettings.screenHeight;
        // Fits a 3:4 box. On 1080 x 1920, 1080 < 1440, so the width binds: width 864 and height
        // 1152. On 1200 x 1600, 1200 is not below 1200, so the height binds: height 1066 and width
        // 799.
        if(img_width < img_height*3/4){
            img_width= AppSettings.screenWidth*4/5;
            img_height=img_width*4/3;
        } else{
            img_height = AppSettings.screenHeight*2/3;
            img_width= img_height*3/4;
        }

        btnNotice.setLayoutParams(new LinearLayout.LayoutParams(img_width, img_height));

        // getIdentifier returns 0 when no drawable named img_notice_<noticeId> is packaged, which
        // selects the network load below.
        int resId = activity.getResources().getIdentifier("img_notice_" + this.noticeId,
                "drawable",
                activity.getPackageName());

        if(resId == 0){
            new ImageLoadTask(btnNotice).execute(noticeUrl);
        } else{
            btnNotice.setImageResource(resId);
        }

        dontShowCheck = findViewById(R.id.chkView);

        Button btnOk = findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(dontShowCheck.isChecked()) {
                    // Nothing is written when the box is unticked, so the stored TODAY and NOTICE
                    // values keep their earlier contents.
                    SharedPreferences pref = NoticeDialog.this.activity.getSharedPreferences("data", Activity.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("TODAY", todayKey);
                    editor.putString("NOTICE", NoticeDialog.this.noticeId);
                    // commit writes synchronously on the UI thread before dismiss, so the values
                    // are on disk by the time the dialog closes.
                    editor.commit();
                }

                dismiss();
            }
        });
    }
}
