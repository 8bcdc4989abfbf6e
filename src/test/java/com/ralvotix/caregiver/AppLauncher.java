/*
 * Runs the app from its first screen under Robolectric with native graphics and lets queued work
 * run for a while. It then draws the activity returned by AppHost.startApp into an ARGB bitmap,
 * saves it as a PNG under target and prints the activity's class name.
 */
package com.ralvotix.caregiver;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app from IntroActivity as a person would (mvn -q test -Dtest=AppLauncher), follows it
 * to the screen it ends on and writes target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    @Test
    public void launch() throws Exception {
        AppHost.prepare();
        Activity screen = AppHost.startApp();
        // The condition never holds, so this call serves only to let pending work and screen
        // changes run until its 3000 ms limit.
        AppHost.idleUntil(() -> false, 3000);
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshot.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Reached " + screen.getClass().getSimpleName() + "; screenshot: " + out.getAbsolutePath());
    }
}
