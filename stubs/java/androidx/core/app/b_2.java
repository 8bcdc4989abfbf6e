// Stand-in for androidx.core's ActivityCompat (shrunk name androidx.core.app.b_2): j(activity)
// finishes the activity and all activities below it in the task (finishAffinity).
package androidx.core.app;

import android.app.Activity;

public final class b_2 {
    private b_2() {
    }

    public static void j(Activity activity) {
        activity.finishAffinity();
    }
}
