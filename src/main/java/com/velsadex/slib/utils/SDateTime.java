package com.velsadex.slib.utils;

import android.content.Context;
import android.util.Log;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Epoch seconds, local day numbers (days since 1970-01-01 in the default time zone) and clocks
 * (minutes since local midnight). The zone is read on every call.
 */
public class SDateTime {
    private static final String TAG = "SDateTime";
    private static final boolean DEBUG = false;
    private static final int DAY_SECONDS = 24 * 60 * 60;

    public static int getEpochTime() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    /**
     * 0 means now.
     */
    public static int getDepoch(int epoch) {
        long local = toLocalSeconds(epoch == 0 ? getEpochTime() : epoch);
        return (int) (local / DAY_SECONDS);
    }

    public static int getClock(long epoch) {
        return (int) (toLocalSeconds(epoch) % DAY_SECONDS / 60);
    }

    /**
     * 0 Monday to 6 Sunday; day 0 (1970-01-01) was a Thursday.
     */
    public static int getDepochWeekday(int depoch) {
        return (depoch + 3) % 7;
    }

    public static String getClockString(Context context, int clock) {
        log("getClockString " + clock);
        return String.format(Locale.US, "%02d:%02d", clock / 60, clock % 60);
    }

    private static long toLocalSeconds(long epoch) {
        return epoch + TimeZone.getDefault().getOffset(epoch * 1000) / 1000;
    }

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }
}
