/*
 * Runs the app headless under Robolectric. It starts the stub API server on port 8765, launches
 * LaunchActivity and builds MainActivity from the intent it asked to start. For each of four tabs
 * it renders the window into a PNG and prints the visible texts. The server stops in finally, so a
 * failing step does not leave the port bound.
 */
package com.velsadex.qwater;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubApiServer;

/**
 * The start (build/start.sh), not a test: the host's part of a phone. Opens LaunchActivity with
 * the stub API server running, taps each tab, saves target/start/tabN.png and prints its texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class AppStart {
    @Test
    public void start() throws Exception {
        // The item argument is the current Unix time in whole seconds.
        StubApiServer server = StubApiServer.start(new String[]{"--port", "8765", "--item", "" + (System.currentTimeMillis() / 1000)});
        try {
            LaunchActivity launch = Robolectric.setupActivity(LaunchActivity.class);
            // Robolectric records the next activity but does not start it, so its intent is taken
            // from the shadow and built here with the same extras.
            Intent main = shadowOf(launch).getNextStartedActivity();
            MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
            TestSupport.idle();
            File dir = new File("target/start");
            dir.mkdirs();
            for (int tab = 0; tab < 4; tab++) {
                TestSupport.openTab(activity, tab);
                View root = activity.getWindow().getDecorView();
                // NATIVE graphics mode makes draw() paint real pixels into this ARGB_8888 bitmap,
                // which is sized to the decor view.
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream(new File(dir, "tab" + tab + ".png"))) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                StringBuilder texts = new StringBuilder();
                collectTexts(root, texts);
                System.out.println("== tab " + tab + ":" + texts);
            }
        } finally {
            server.stop();
        }
    }

    private static void collectTexts(View v, StringBuilder out) {
        // Skips hidden views and views clipped fully off screen, together with their children, so
        // only what the picture shows is printed.
        if (!v.isShown() || !v.getGlobalVisibleRect(new android.graphics.Rect())) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(" [").append(((TextView) v).getText()).append(']');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectTexts(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
