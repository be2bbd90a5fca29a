/*
 * Builds HomeActivity through setup, waits, draws its decor view into a bitmap and saves it as a
 * PNG; the server from Host.start() is stopped in the finally block even if any step before it
 * throws.
 */
package com.qualaro.editoreffect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import server.StandInServer;

/**
 * Starts the app on its host: HomeActivity under Robolectric with the stand-in server running,
 * lets the more-apps strip load and writes a picture of the screen to target/home-screen.png. Its
 * name keeps it out of the test run; the README's start command runs it alone.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServer server = Host.start();
        try {
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            // The wait comes before drawing so that content fetched after setup can be in the
            // picture.
            Host.settle(1500);
            View screen = home.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size, at four bytes per pixel in
            // ARGB_8888.
            Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(picture));
            // The path is relative to the working directory, and the target folder must already
            // exist or FileOutputStream throws.
            File file = new File("target/home-screen.png");
            try (OutputStream out = new FileOutputStream(file)) {
                // The quality of 100 has no effect for PNG, which is lossless.
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Home screen written to " + file.getPath());
        } finally {
            server.stop();
        }
    }
}
