/*
 * Shows a non-cancelable exit dialog sized from the AppSettings screen dimensions, with four
 * controls: a Kakao share image, a store review image, an OK button and a cancel button. OK closes
 * the dialog and finishes the hosting activity, while cancel only closes the dialog. The
 * constructor wires every click handler. The share handler builds a feed template in shareToKakao
 * and then takes one of two paths: it sends the feed through the SDK share client, whose result
 * returns to onKakaoShareResult, or it opens a web sharer URL in a custom tab.
 */
package app.license;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.ralvotix.caregiver.R;
import com.kakao.sdk.common.util.KakaoCustomTabsClient;
import com.kakao.sdk.share.ShareClient;
import com.kakao.sdk.share.WebSharerClient;
import com.kakao.sdk.share.model.SharingResult;
import com.kakao.sdk.template.model.Content;
import com.kakao.sdk.template.model.FeedTemplate;
import com.kakao.sdk.template.model.Link;

import java.util.Arrays;

import kotlin.Unit;

public class ExitDialog extends Dialog {
    private Activity activity;
    /**
     * Image URL placed in the shared feed as its content picture.
     */
    private final String iconUrl = "http://media.example/image/ic_info_caregiver.png";

    public ExitDialog(final Activity activity) {

        super(activity);

        this.activity = activity;

        // Must come before setContentView, because a dialog window cannot request a feature once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_exit);
        // Back presses and outside taps do not close the dialog, so only OK or cancel can dismiss
        // it.
        setCancelable(false);

        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager.LayoutParams params= getWindow().getAttributes();
        // Multiplies before dividing so integer math keeps precision; for example, a 1080 x 1920
        // screen gives width 1080*11/12 = 990 and height 1920*3/4 = 1440.
        params.width= (int)(AppSettings.screenWidth*11/12);
        params.height= (int)(AppSettings.screenHeight*3/4);
        getWindow().setAttributes(params);

        ImageView btnKakao = findViewById(R.id.btnKakao);
        btnKakao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppSettings.logMenu("Kakao", 0);
                shareToKakao();

            }
        });

        ImageView btnReview = findViewById(R.id.btnReview);
        btnReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppSettings.logMenu("Review", 0);
                // The market: URI opens the app's store listing; if no installed app handles it,
                // the exception is swallowed and the tap does nothing.
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ralvotix.caregiver"));
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                }
            }
        });

        Button btnOk = findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // Dismisses before finishing so the dialog window is not left attached to an
                // activity that is going away.
                activity.finish();
            }
        });

        Button btnCancel = findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * On error it only logs. On a result it launches the intent carried by the result and then
     * logs the warning and argument messages the SDK reports for the template.
     */
    private Unit onKakaoShareResult(SharingResult linkResult, Throwable error) {
        if (error != null) {
            Log.e("TAG", "카카오링크 보내기 실패", error);
        } else if (linkResult != null) {
            Log.d("TAG", "카카오링크 보내기 성공 ${linkResult.intent}");
            activity.startActivity(linkResult.getIntent());

            Log.w("TAG", "Warning Msg: "+linkResult.getWarningMsg());
            Log.w("TAG", "Argument Msg: "+linkResult.getArgumentMsg());
        }

        return null;
    }

    /**
     * Builds a feed with the app name as title, iconUrl as image, a fixed description and one
     * button to the store page. It then sends the feed one of two ways depending on the check on
     * ShareClient.
     */
    private void shareToKakao() {
        String appName = activity.getString(R.string.app_name);
        FeedTemplate defaultFeed = new FeedTemplate(
                new Content(
                        appName,
                        iconUrl,
                        new Link(
                                "https://developers.kakao.com",
                                "https://developers.kakao.com"
                        ),
                        "요양보호사 자격증 준비 끝!\n필기시험 기출문제, 100% 무료 (굿)"
                ),
                null,
                null,
                Arrays.asList(
                        new com.kakao.sdk.template.model.Button("앱으로 이동",
                                new Link(
                                        "market://details?id=com.ralvotix.caregiver",
                                        "market://details?id=com.ralvotix.caregiver"
                                ))
                )
        );

        // Uses the SDK share call when the device can share through the messaging app; otherwise
        // it builds a web sharer URL for the same feed.
        if (ShareClient.getInstance().isKakaoTalkSharingAvailable(activity)) {
            // The lambda adapts the SDK's two-argument callback to onKakaoShareResult on this
            // dialog instance.
            ShareClient.getInstance().shareDefault(activity, defaultFeed, null, (sharingResult, error) -> ExitDialog.this.onKakaoShareResult(sharingResult, error));

        } else {

            Uri shareUrl= WebSharerClient.getInstance().makeDefaultUrl(defaultFeed);
            // Failures of either custom-tab open call are caught and ignored, so a device without
            // a suitable browser simply shows nothing.
            try {
                KakaoCustomTabsClient.INSTANCE.openWithDefault(activity, shareUrl);
            } catch (UnsupportedOperationException e) {
            }

            try {
                KakaoCustomTabsClient.INSTANCE.open(activity, shareUrl);
            } catch (ActivityNotFoundException e) {
            }
        }
    }

}
