// Stand-in for the Kakao SDK's initialiser: init(context, appKey) checks and keeps the app key;
// nothing is contacted.
package com.kakao.sdk.common;

import android.content.Context;

public final class KakaoSdk {
    private static String appKey;

    private KakaoSdk() {
    }

    public static void init(Context context, String key) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        if (key == null || key.length() == 0) {
            throw new IllegalArgumentException("app key is empty");
        }
        appKey = key;
    }
}
