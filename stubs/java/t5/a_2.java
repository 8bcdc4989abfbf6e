// Stand-in for the Kakao SDK's initialiser (shrunk name t5.a_2): d(context, appKey) checks and
// keeps the app key; nothing is contacted.
package t5;

import android.content.Context;

public final class a_2 {
    private static String appKey;

    private a_2() {
    }

    public static void d(Context context, String key) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        if (key == null || key.length() == 0) {
            throw new IllegalArgumentException("app key is empty");
        }
        appKey = key;
    }
}
