/*
 * Starts the app under Robolectric with native graphics and saves a picture of its first screen.
 * It asks the package manager for the launcher intent and builds whatever activity that intent
 * names through setup. It then draws that activity's window decor view into a bitmap of the same
 * size and writes it out as a PNG. There are no assertions, so the test fails only if launching,
 * drawing or writing throws, for example when the target directory does not exist.
 */
package com.soltalix.mtopup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its host would: the manifest's launcher activity, under Robolectric, against
 * the backend stand-in already running (see README), and writes its screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Intent start = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class is resolved from the intent's component by name, so whichever activity the
        // manifest marks as launcher is the one drawn; asSubclass throws if that class is not an
        // Activity.
        Activity activity = Robolectric.buildActivity(Class.forName(start.getComponent().getClassName())
                .asSubclass(Activity.class), start).setup().get();
        View screen = activity.getWindow().getDecorView();
        // Uses the decor view's size after setup; createBitmap throws if the width or height is
        // zero.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
