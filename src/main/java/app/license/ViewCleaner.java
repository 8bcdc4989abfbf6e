/*
 * Walks a view tree starting from an activity's view id. Each view has its listeners, background,
 * tag and type-specific media detached, and each group then has all its children removed, depth
 * first. Each step is wrapped so that one failing call does not stop the rest, and a missing root
 * id does nothing.
 */
package app.license;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.VideoView;

public class ViewCleaner {
    /**
     * Catches every exception, so a caller tearing down a screen never fails here.
     */
    public static void recycleView(Activity activity, int resId){
        try {
            View root_view = activity.findViewById(resId);
            if(root_view != null){
                ViewCleaner.clearView(root_view);

                if (root_view instanceof ViewGroup) {
                    recycleChildren((ViewGroup) root_view);
                }
            }

        } catch(Exception e){}
    }

    private static void recycleChildren(ViewGroup parent) {
        int child_count = parent.getChildCount();
        // The child count is read once, and children are removed only after the loop, so indices
        // stay valid while recursing.
        for (int i = 0; i < child_count; i++) {
            View child_view = parent.getChildAt(i);
            ViewCleaner.clearView(child_view);

            if (child_view instanceof ViewGroup) {
                recycleChildren((ViewGroup) child_view);
            }
        }

        try {
            // Runs after every child and its subtree has been cleared, detaching them from this
            // group.
            parent.removeAllViews();
        } catch (Exception e) {}
    }

    private static void clearView(View view){
        try { view.setOnClickListener(null); } catch (Exception ignore) {}
        try { view.setOnCreateContextMenuListener(null); } catch (Exception ignore) {}
        try { view.setOnFocusChangeListener(null); } catch (Exception ignore) {}
        try { view.setOnKeyListener(null); } catch (Exception ignore) {}
        try { view.setOnLongClickListener(null); } catch (Exception ignore) {}
        try { view.setOnClickListener(null); } catch (Exception ignore) {}
        try { view.setTouchDelegate(null); } catch (Exception ignore) {}

        Drawable backDrawable = view.getBackground();
        if (backDrawable != null) {
            try {
                // Clearing the callback unlinks the background drawable from the view, so the
                // drawable no longer refers back to it.
                backDrawable.setCallback(null);
            } catch (Exception ignore) {}
        }

        // Type-specific release: an image view drops its drawable, a video view stops playback,
        // and a web view is destroyed.
        if (view instanceof ImageView) {
            ImageView owner = (ImageView) view;
            owner.setImageDrawable(null);
        } else if (view instanceof VideoView) {
            VideoView owner = (VideoView) view;
            owner.stopPlayback();
        } else if (view instanceof WebView) {
            WebView owner = (WebView) view;
            owner.destroyDrawingCache();
            owner.destroy();
        }

        try { view.setBackgroundDrawable(null); } catch (Exception ignore) {}
        try{ view.setAnimation(null); } catch (Exception ignore) {};
        try{ view.setContentDescription(null); } catch (Exception ignore) {};
        try{ view.setTag(null); } catch (Exception ignore) {};
    }
}
