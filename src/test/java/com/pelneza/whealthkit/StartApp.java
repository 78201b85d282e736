/*
 * Runs the app once in a 360 by 740 dp window with native graphics, with PlacesServer answering
 * from stubs/places.csv on the port of places_service_url so the main screen's network work gets
 * replies. It prints a SCREEN line for each text on view, draws the decor view into a bitmap,
 * writes it as PNG and prints a SHOT line with its size and path. The finally block stops the
 * server even when an assertion fails.
 */
package com.pelneza.whealthkit;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;

import nearbyplaces.PlacesServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The README's start command: starts the app as its host does, prints its screen's texts, saves a PNG. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        String url = RuntimeEnvironment.getApplication().getString(R.string.places_service_url);
        HttpServer places = PlacesServer.start(Uri.parse(url).getPort(), Paths.get("stubs/places.csv"));
        try {
            View root = AppHost.launchMain().get().getWindow().getDecorView();
            print(root);
            Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(shot));
            // The shot.file system property picks the output path, target/start.png when it is
            // unset.
            File out = new File(System.getProperty("shot.file", "target/start.png"));
            try (FileOutputStream stream = new FileOutputStream(out)) {
                assertTrue(shot.compress(Bitmap.CompressFormat.PNG, 100, stream));
            }
            System.out.println("SHOT " + shot.getWidth() + "x" + shot.getHeight() + " " + out.getAbsolutePath());
            // A copy filled with the top-left pixel's colour: if the shot equals it, the screen
            // drew as one flat colour and the check fails.
            Bitmap blank = shot.copy(shot.getConfig(), true);
            blank.eraseColor(shot.getPixel(0, 0));
            assertTrue(out.length() > 0 && !shot.sameAs(blank));
        } finally {
            places.stop(0);
        }
    }

    // the texts on the screen (not those of pages beside it or scrolled out of it)
    private static void print(View view) {
        // A hidden view, or one with no on-screen rectangle, is skipped together with all its
        // children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            System.out.println("SCREEN " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
