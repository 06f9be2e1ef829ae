/*
 * Schedules this job service under the fixed job id 10000 using the base class's static helper,
 * and returns that helper's result.
 */
package com.velsadex.qwater;

import android.content.Context;
import android.util.Log;

import com.velsadex.slib.android.SJobServiceBase;

public class NotifyJobService extends SJobServiceBase {
    private static final boolean DEBUG = false;
    private static final String TAG = "NotifyJobService";
    private static final int NOTIFY_JOB_ID = 10000;

    public static boolean schedule(Context context, EventHandler evtHandler) {
        return schedule(context, NOTIFY_JOB_ID, NotifyJobService.class, evtHandler);
    }

    private static void log(String msg) {
        if (DEBUG) Log.i(TAG, msg);
    }
}
