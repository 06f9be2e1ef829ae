/*
 * Launch screen built on SLaunchActivityBase; its only own behavior is naming MainActivity as the
 * main activity class for the base.
 */
package com.velsadex.qwater;

import android.util.Log;

import com.velsadex.slib.activity.SLaunchActivityBase;

public class LaunchActivity extends SLaunchActivityBase {
    private static final String TAG = "LaunchActivity";
    private static final boolean DEBUG = false;

    @Override
    public Class<?> mainActivityClass() {
        return MainActivity.class;
    }

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }
}
