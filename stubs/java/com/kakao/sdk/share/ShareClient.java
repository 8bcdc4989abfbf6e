// Stand-in for the Kakao SDK's share client: getInstance() is the shared instance;
// isKakaoTalkSharingAvailable(context) tells whether the talk app (package com.kakao.talk) is
// installed; shareDefault(...) builds the Intent that hands the template to the talk app and reports it, on the main looper, to the
// callback as a SharingResult (or reports an error when the talk app is missing). Nothing is sent
// anywhere.
package com.kakao.sdk.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.kakao.sdk.share.model.SharingResult;
import com.kakao.sdk.template.model.FeedTemplate;

import java.util.Collections;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ShareClient {
    public static final String TALK_PACKAGE = "com.kakao.talk";

    private static final ShareClient INSTANCE = new ShareClient();

    private ShareClient() {
    }

    public static ShareClient getInstance() {
        return INSTANCE;
    }

    /** Whether sharing through the talk app is possible: the talk app is installed. */
    public boolean isKakaoTalkSharingAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo(TALK_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Share the template through the talk app; the callback gets (result, null) or (null, error). */
    public void shareDefault(Context context, FeedTemplate template, Map<String, String> serverCallbackArgs,
                  final Function2<? super SharingResult, ? super Throwable, Unit> callback) {
        SharingResult result = null;
        Throwable error = null;
        if (template == null) {
            error = new IllegalArgumentException("template is null");
        } else if (!isKakaoTalkSharingAvailable(context)) {
            error = new IllegalStateException("The talk app is not installed.");
        } else {
            // Built locally from the web-share Uri. The Kakao SDK instead sends the template to
            // Kakao's server for validation and builds the talk Intent from its reply, so here the
            // warning and argument maps stay empty.
            Intent intent = new Intent(Intent.ACTION_VIEW, WebSharerClient.getInstance().makeDefaultUrl(template));
            intent.setPackage(TALK_PACKAGE);
            result = new SharingResult(intent,
                    Collections.<String, String>emptyMap(), Collections.<String, String>emptyMap());
        }
        if (callback == null) {
            return;
        }
        final SharingResult finalResult = result;
        final Throwable finalError = error;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.invoke(finalResult, finalError);
            }
        });
    }
}
