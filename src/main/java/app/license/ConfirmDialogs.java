/*
 * Builds and shows AlertDialogs on the given activity. The three public showConfirm overloads
 * either resolve a string resource or take text directly, and all of them end in the private
 * four-argument overload. showMessage shows a single-button notice that can always be dismissed.
 * Whether a confirm prompt can be dismissed depends only on whether a cancel listener was passed.
 */
package app.license;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Yes/no prompts and plain messages. A prompt with both listeners can't be dismissed without
 * choosing one of them.
 */
public class ConfirmDialogs {
    public static void showConfirm(Activity activity, int resId,
                                   DialogInterface.OnClickListener ok,
                                   DialogInterface.OnClickListener cancel) {
        // getString resolves the resource in the activity's current configuration before
        // delegating, so an unknown id throws here and no dialog is built.
        showConfirm(activity, activity.getString(resId), ok, cancel);
    }

    public static void showConfirm(Activity activity, int resId, DialogInterface.OnClickListener ok) {
        showConfirm(activity, activity.getString(resId), ok, null);
    }

    public static void showConfirm(Activity activity, String msg, DialogInterface.OnClickListener ok) {
        showConfirm(activity, msg, ok, null);
    }

    private static void showConfirm(Activity activity, String msg,
                                    DialogInterface.OnClickListener ok,
                                    DialogInterface.OnClickListener cancel) {
        new AlertDialog.Builder(activity)
                .setMessage(msg)
                .setPositiveButton("확인", ok)
                .setNegativeButton("취소", cancel)
                .setCancelable(cancel == null)
                .show();
    }

    public static void showMessage(Activity activity, String msg) {
        new AlertDialog.Builder(activity)
                .setMessage(msg)
                .setPositiveButton("확인", null)
                .show();
    }
}
