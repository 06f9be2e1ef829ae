/*
 * Plain holder of five package-visible int fields, each starting at 0.
 */
package com.velsadex.qwater;

import android.util.Log;

class Stat {
    private static final String TAG = "Stat";
    private static final boolean DEBUG = false;

    int totalMl;
    int achieveDays;
    int totalDays;
    int topMl;
    int avgMl;

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }
}
