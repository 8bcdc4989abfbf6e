// Stand-in for the Kakao SDK's custom-tabs helper, used through its single instance INSTANCE:
// openWithDefault(context, uri) opens the Uri in a browser that offers Custom Tabs, and throws
// UnsupportedOperationException when no installed browser does; open(context, uri) opens the Uri
// in any browser with a plain ACTION_VIEW Intent.
package com.kakao.sdk.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

public final class KakaoCustomTabsClient {
    public static final KakaoCustomTabsClient INSTANCE = new KakaoCustomTabsClient();

    /** The service action a browser declares when it supports Custom Tabs. */
    private static final String CUSTOM_TABS_SERVICE = "android.support.customtabs.action.CustomTabsService";

    private KakaoCustomTabsClient() {
    }

    public void openWithDefault(Context context, Uri uri) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> services = pm.queryIntentServices(new Intent(CUSTOM_TABS_SERVICE), 0);
        if (services == null || services.isEmpty() || services.get(0).serviceInfo == null) {
            throw new UnsupportedOperationException("No browser supporting Custom Tabs is installed.");
        }
        // Opens an ordinary browser page through ACTION_VIEW rather than the Custom Tab the Kakao
        // SDK launches.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(services.get(0).serviceInfo.packageName);
        start(context, intent);
    }

    /** ActivityNotFoundException reaches the caller when no browser is there. */
    public void open(Context context, Uri uri) {
        start(context, new Intent(Intent.ACTION_VIEW, uri));
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
