/*
 * Opens the platform TimePickerDialog in 24-hour mode, preset to hour and min, and passes the
 * picked hour and minute to the listener only when the user sets a time.
 */
package com.velsadex.slib.dialog;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.util.Log;

/**
 * A 24-hour time picker; a confirmed pick goes to the listener.
 */
public class STimePickerDlg {
    private static final String TAG = "STimePickerDlg";
    private static final boolean DEBUG = false;

    public interface OnTimeSetListener {
        void onTimeSet(int hour, int min);
    }

    public static void showDialog(Activity activity, int hour, int min, final OnTimeSetListener l) {
        log("showDialog " + hour + ":" + min);
        new TimePickerDialog(activity, (view, h, m) -> l.onTimeSet(h, m), hour, min, true).show();
    }

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }
}
