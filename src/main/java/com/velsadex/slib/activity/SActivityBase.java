/*
 * Common base for the library's activities; it adds only a private logger that stays silent while
 * DEBUG is false.
 */
package com.velsadex.slib.activity;

import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

public class SActivityBase extends AppCompatActivity {
    private static final String TAG = "SActivityBase";
    private static final boolean DEBUG = false;

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }
}
