// Stand-in for the Kakao SDK's share client (shrunk name x5.c_2): b() is the shared instance;
// d(context) tells whether the talk app (package com.kakao.talk) is installed; e(...) builds the
// Intent that hands the template to the talk app and reports it, on the main looper, to the
// callback as a SharingResult (or reports an error when the talk app is missing). Nothing is sent
// anywhere.
package x5;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.kakao.sdk.share.model.SharingResult;
import com.kakao.sdk.template.model.FeedTemplate;

import java.util.Collections;
import java.util.Map;

import k6.Function2;
import z5.p_2;

public final class c_2 {
    public static final String TALK_PACKAGE = "com.kakao.talk";

    private static final c_2 INSTANCE = new c_2();

    private c_2() {
    }

    public static c_2 b() {
        return INSTANCE;
    }

    /** Whether sharing through the talk app is possible: the talk app is installed. */
    public boolean d(Context context) {
        try {
            context.getPackageManager().getPackageInfo(TALK_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Share the template through the talk app; the callback gets (result, null) or (null, error). */
    public void e(Context context, FeedTemplate template, Map<String, String> serverCallbackArgs,
                  final Function2<? super SharingResult, ? super Throwable, p_2> callback) {
        SharingResult result = null;
        Throwable error = null;
        if (template == null) {
            error = new IllegalArgumentException("template is null");
        } else if (!d(context)) {
            error = new IllegalStateException("The talk app is not installed.");
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, d_2.c().d(template));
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
