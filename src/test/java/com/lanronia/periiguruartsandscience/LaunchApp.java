/*
 * Builds the launcher's screen with native graphics and walks its view tree, printing each visible
 * text. It then draws the decor view into an ARGB bitmap and writes it as a PNG under
 * target/launch. The device is prepared before the activity is built, so the screen sees that
 * device identity from its first frame.
 */
package com.lanronia.periiguruartsandscience;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: opens the launcher as Android would, prints what it shows and saves
 * a picture of it. Not part of the normal test run (its name does not end in Test).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        // Prepares the device with TestSupport.DEVICE_ID before the activity exists, since the
        // screen may read it while starting.
        TestSupport.prepareDevice(TestSupport.DEVICE_ID);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // visible() attaches the window so the decor view is measured and laid out; without it the
        // width and height below would be zero, and createBitmap rejects a zero size.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().visible().get();

        View screen = home.getWindow().getDecorView();
        printTexts(screen);

        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/launch/home.png").getAbsoluteFile();
        // Creates target/launch on a fresh checkout; the result is ignored, so a directory that
        // already exists is fine.
        png.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(png);
        // PNG is lossless, so the quality argument of 100 has no effect here.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screen saved: " + png);
    }

    /**
     * Depth-first walk in child order. An invisible or gone view returns before its children are
     * visited, so hidden subtrees print nothing. Buttons and edit fields are TextViews, so they
     * print too; an empty field prints its hint in brackets.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println(text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
