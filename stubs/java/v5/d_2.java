// Stand-in for the Kakao SDK's custom-tabs helper (shrunk name v5.d_2, used through its single
// instance a): c(context, uri) opens the Uri in a browser that offers Custom Tabs, and throws
// UnsupportedOperationException when no installed browser does; b(context, uri) opens the Uri in
// any browser with a plain ACTION_VIEW Intent.
package v5;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

public final class d_2 {
    public static final d_2 a = new d_2();

    /** The service action a browser declares when it supports Custom Tabs. */
    private static final String CUSTOM_TABS_SERVICE = "android.support.customtabs.action.CustomTabsService";

    private d_2() {
    }

    /** Open in Custom Tabs. */
    public void c(Context context, Uri uri) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> services = pm.queryIntentServices(new Intent(CUSTOM_TABS_SERVICE), 0);
        if (services == null || services.isEmpty() || services.get(0).serviceInfo == null) {
            throw new UnsupportedOperationException("No browser supporting Custom Tabs is installed.");
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(services.get(0).serviceInfo.packageName);
        start(context, intent);
    }

    /** Open in a browser; ActivityNotFoundException reaches the caller when none is there. */
    public void b(Context context, Uri uri) {
        start(context, new Intent(Intent.ACTION_VIEW, uri));
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
