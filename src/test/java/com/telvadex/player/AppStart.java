/*
 * Opens the app the way a launcher would: the package manager supplies the launcher intent, and
 * the named class is built as an activity. A running UpdateServer lets the silent check find a
 * release and show its dialog. The screen, any dim layer and the dialog are then composited into
 * one bitmap. The server is closed only after the file is written.
 */
package com.telvadex.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;

import updateserver.UpdateServer;

/**
 * The README's start command, not part of the test run: Robolectric, as the host, creates the
 * application and the launcher activity that the manifest names on a TV-sized screen, while the
 * update stand-in serves the build's newer release; the screen, with any dialog over it, is then
 * drawn to target/home-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land")
public class AppStart {
    @Test
    public void start() throws Exception {
        try (UpdateServer server = new UpdateServer(Paths.get("target/update-release"),
                Paths.get("target/updates.p12"), "changeit".toCharArray())) {
            Context app = RuntimeEnvironment.getApplication();
            // Resolved from the manifest rather than naming MainActivity, so the picture follows
            // whichever launcher activity is declared.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // asSubclass throws ClassCastException if the named class is not an Activity; setup
            // drives the activity through create, start and resume.
            Activity home = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                    .asSubclass(Activity.class), launch).setup().get();
            // Waits up to 200 rounds of 50 ms, about 10 s, and idles the main looper each round so
            // that what the check posts back can open the dialog. If no dialog appears, the
            // picture shows only the screen.
            for (int i = 0; i < 200 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }

            View screen = home.getWindow().getDecorView();
            // Sized to the decor view, which has a non-zero size only because setup has already
            // laid it out.
            Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(picture);
            screen.draw(canvas);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null) {
                View window = dialog.getWindow().getDecorView();
                // The dialog has its own window, outside the activity's decor view, so the dim is
                // painted by hand: a dimAmount of 0.6 gives alpha 153.
                canvas.drawColor(Color.argb((int) (255 * dialog.getWindow().getAttributes().dimAmount), 0, 0, 0));
                // Centres the dialog; for example, a 1920-wide screen and a 1200-wide dialog give
                // an x offset of 360.
                canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
                window.draw(canvas);
            }
            File out = new File("target/home-screen.png");
            try (FileOutputStream stream = new FileOutputStream(out)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("Screen picture: " + out.getAbsolutePath());
        }
    }
}
