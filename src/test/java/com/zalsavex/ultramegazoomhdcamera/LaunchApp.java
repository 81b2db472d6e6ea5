/*
 * Starts the app and writes a picture of its first screen. Phone prepares a device with one camera
 * and no permissions granted. The package manager names the activity the manifest marks as
 * launcher, and that activity is built from the launcher intent. Its decor view is then drawn into
 * an ARGB bitmap and written out as a PNG. Native graphics mode makes the Canvas drawing produce
 * real pixels.
 */
package com.zalsavex.ultramegazoomhdcamera;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's start here (README's start command, not part of the test run): a phone with OpenGL ES 2 and
 * one back camera opens the manifest's launcher activity, as the launcher does, and its screen is
 * saved as target/launcher.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Phone.setUp(1);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(Phone.app().getPackageName());
        // The first matching activity is taken, and the intent is made explicit so the activity
        // receives what a launcher would send.
        ResolveInfo info = Phone.app().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        // The class is loaded by the name the manifest declares, so no activity is hard-coded
        // here.
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, launcher).setup().get();
        Phone.idle();

        // The relative path resolves against the working directory, and the target folder must
        // already exist or opening the stream fails.
        File png = new File("target/launcher.png");
        save(activity.getWindow().getDecorView(), png);
        System.out.println("Started " + info.activityInfo.name + "; its screen: " + png.getAbsolutePath());
        assertTrue(png.length() > 0);
    }

    private static void save(View view, File file) throws IOException {
        // The bitmap takes the laid-out view size, and a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
