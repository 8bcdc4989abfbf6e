// Stand-in for the Kakao SDK's sharing result: the Intent that opens the talk app with the shared
// message, plus warning and argument messages (maps of field to message).
package com.kakao.sdk.share.model;

import android.content.Intent;

import java.util.Collections;
import java.util.Map;

public class SharingResult {
    private final Intent intent;
    private final Map<String, String> warningMsg;
    private final Map<String, String> argumentMsg;

    public SharingResult(Intent intent, Map<String, String> warningMsg, Map<String, String> argumentMsg) {
        this.intent = intent;
        this.warningMsg = warningMsg == null ? Collections.<String, String>emptyMap() : warningMsg;
        this.argumentMsg = argumentMsg == null ? Collections.<String, String>emptyMap() : argumentMsg;
    }

    public Intent getIntent() {
        return intent;
    }

    public Map<String, String> getWarningMsg() {
        return warningMsg;
    }

    public Map<String, String> getArgumentMsg() {
        return argumentMsg;
    }
}
