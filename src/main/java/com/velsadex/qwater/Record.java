/*
 * Plain holder for one record: id, clock and ml default to 0, while depoch and createdAt start at
 * STimestamp's null values.
 */
package com.velsadex.qwater;

import android.util.Log;

import com.velsadex.slib.calendar.STimestamp;

class Record {
    private static final String TAG = "Record";
    private static final boolean DEBUG = false;

    int id;
    int depoch = STimestamp.depNull();
    int clock;
    int ml;
    long createdAt = STimestamp.NULL();

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }
}
