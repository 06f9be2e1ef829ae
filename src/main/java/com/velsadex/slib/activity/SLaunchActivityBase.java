/*
 * A launcher screen that opens the activity class its subclass names and then closes itself, so it
 * never stays on the back stack.
 */
package com.velsadex.slib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Launcher entry: starts mainActivityClass() and closes.
 */
public abstract class SLaunchActivityBase extends SActivityBase {
    private static final String TAG = "SLaunchActivityBase";
    private static final boolean DEBUG = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log("onCreate");
        startActivity(new Intent(this, mainActivityClass()));
        // Finishing right after the start means back from the main screen leaves the app instead
        // of returning here.
        finish();
    }

    /**
     * Must name an Activity declared in the manifest, or startActivity throws.
     */
    public abstract Class<?> mainActivityClass();

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }
}
