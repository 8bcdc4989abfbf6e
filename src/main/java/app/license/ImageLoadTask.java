/*
 * Downloads one image from a URL off the main thread, then places it in an ImageView according to
 * mode. Mode 0 sets the bitmap as is. Mode 1, mode 2 and any other value size the view from the
 * stored "width" preference, keeping the bitmap's aspect ratio. Values other than 0, 1 and 2 also
 * act as a minimum height.
 */
package app.license;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvotix.caregiver.R;

import java.io.InputStream;
import java.net.URL;

public class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
    int mode = 0;
    ImageView imageView;
    Activity activity;

    public ImageLoadTask(ImageView view) {
        imageView = view;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {

        // Only the first URL is used. Any failure to open or decode logs the error and yields
        // null.
        String url = urls[0];
        Bitmap bitmap = null;
        try (InputStream istr = new URL(url).openStream()) {
            bitmap = BitmapFactory.decodeStream(istr);
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // Runs on the main thread after the download finishes, which is where these view changes
        // must happen.
        if (mode == 0) {
            imageView.setImageBitmap(bitmap);
        } else if (mode == 1) {
            SharedPreferences prefs = activity.getSharedPreferences("data", Context.MODE_PRIVATE);

            int margin = (int) activity.getResources().getDimension(R.dimen.space10);
            int width = prefs.getInt("width", 1080);

            try {
                width -= margin * 2;
                // Example: stored width 1080 and margin 20 give 1040, so a 520x260 bitmap gets
                // height 260 * 1040 / 520 = 520. A null bitmap throws here, and the catch leaves
                // the view unchanged.
                int height = bitmap.getHeight() * width / bitmap.getWidth();
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
                lp.setMargins(0, 0, 0, margin);

                imageView.setLayoutParams(lp);
                imageView.setImageBitmap(bitmap);

                imageView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
            }
        } else if (mode == 2) {
            SharedPreferences prefs = activity.getSharedPreferences("data", Context.MODE_PRIVATE);
            int width = prefs.getInt("width", 1080);

            try {
                int height = bitmap.getHeight() * width / bitmap.getWidth();
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
                lp.setMargins(0, 0, 0, 0);

                imageView.setLayoutParams(lp);
                imageView.setImageBitmap(bitmap);

                imageView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
            }
        } else {
            SharedPreferences prefs = activity.getSharedPreferences("data", Context.MODE_PRIVATE);
            int width = prefs.getInt("width", 1080);
            float margin = activity.getResources().getDimension(R.dimen.space10);
            try {
                // The cast applies to margin only, so a margin of 20.5 subtracts 20 * 2 + 4 = 44.
                width -= (int) margin * 2 + 4;
                int height = bitmap.getHeight() * width / bitmap.getWidth();
                // any other mode value is the minimum height
                if (height < mode) height = mode;
                // Unlike modes 1 and 2, this branch sets no margins and does not change
                // visibility.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);

                imageView.setLayoutParams(lp);
                imageView.setImageBitmap(bitmap);
            } catch (Exception e) {
            }
        }
    }
}
