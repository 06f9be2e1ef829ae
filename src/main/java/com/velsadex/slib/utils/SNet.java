package com.velsadex.slib.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.velsadex.slib.core.SHandler;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.Consumer;

public class SNet {
    private static final String TAG = "SNet";
    private static final boolean DEBUG = false;
    private static final int TIMEOUT_MS = 10000;

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }

    /** Opens this app's page in the market app. */
    public static void visitMarketDetail(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            log("no market app: " + e);
        }
    }

    /**
     * Fetches the image at url off the main thread and hands it, or null when it could not be
     * had, to onLoaded on the main thread.
     */
    public static void loadBitmap(String url, Consumer<Bitmap> onLoaded) {
        new Thread(() -> {
            Bitmap bmp = null;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(TIMEOUT_MS);
                conn.setReadTimeout(TIMEOUT_MS);
                try (InputStream is = conn.getInputStream()) {
                    // decodeStream gives null for data that is not an image, and any exception
                    // also leaves bmp null, so onLoaded is called exactly once, with either a
                    // bitmap or null.
                    bmp = BitmapFactory.decodeStream(is);
                } finally {
                    // disconnect sits in finally, so the connection is closed even when decoding
                    // throws.
                    conn.disconnect();
                }
            } catch (Exception e) {
                log("loadBitmap " + url + ": " + e);
            }
            final Bitmap b = bmp;
            new SHandler().post(() -> onLoaded.accept(b));
        }).start();
    }
}
