/*
 * Schedules one wake-up alarm for the start of the next wall-clock minute, which broadcasts
 * ACTION_MINUTE_TICK only to this app's package; start() must be called again after each tick to
 * keep the ticks going. Each instance takes a distinct request code from a shared counter, so its
 * PendingIntent differs from every other instance's and stop() cancels only its own alarm.
 */
package com.velsadex.slib.android;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * A one-shot alarm at the start of the next minute that broadcasts ACTION_MINUTE_TICK to this
 * package. Receivers re-arm it with start() on every tick. Each instance has its own alarm, so
 * stopping one does not cancel another's.
 */
public class SAlarmService {
    private static final String TAG = "SAlarmService";
    private static final boolean DEBUG = false;

    public static final String ACTION_MINUTE_TICK = "com.velsadex.slib.ACTION_MINUTE_TICK";
    private static final long MINUTE_MS = 60 * 1000L;
    /**
     * Shared by all instances; the constructor reads and increments it under the class lock, so
     * two threads never get the same code.
     */
    private static int sNextRequestCode = 0;

    private final int mRequestCode;
    private Context mContext;
    private PendingIntent mPendingIntent;

    public SAlarmService() {
        synchronized (SAlarmService.class) {
            mRequestCode = sNextRequestCode++;
        }
    }

    public void start(Context context) {
        mContext = context.getApplicationContext();
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) return;
        Intent intent = new Intent(ACTION_MINUTE_TICK).setPackage(mContext.getPackageName());
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (SBuild.isMarshmallow() ? PendingIntent.FLAG_IMMUTABLE : 0);
        mPendingIntent = PendingIntent.getBroadcast(mContext, mRequestCode, intent, flags);
        long now = System.currentTimeMillis();
        // Rounds down to the current minute and adds one minute: with now = 125,000 ms this gives
        // 125,000 - 5,000 + 60,000 = 180,000.
        long next = now - now % MINUTE_MS + MINUTE_MS;
        log("start: next tick at " + next);
        if (SBuild.isMarshmallow()) {
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, next, mPendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, next, mPendingIntent);
        }
    }

    public void stop() {
        // There is nothing to cancel before start() has run or after an earlier stop().
        if (mContext == null || mPendingIntent == null) return;
        log("stop");
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) alarmManager.cancel(mPendingIntent);
        mPendingIntent.cancel();
        mPendingIntent = null;
    }

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }
}
