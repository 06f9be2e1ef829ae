/*
 * Keeps the library's notification and sync settings in one private SharedPreferences file that
 * load opens through the application context, so no activity is held by the static field. Every
 * getter and setter goes through the static sSp, which subclasses can also reach, and each key is
 * the name of a CFG constant. Getters fall back to a default when a key was never written. Setters
 * write through apply, so the new value can be read at once while the disk write finishes later.
 * Tone and notify-way indexes map to resource ids through fixed parallel arrays.
 */
package com.velsadex.slib.info;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.velsadex.slib.R;

/**
 * Library settings kept in the "configs" SharedPreferences, which the app's Configs shares through
 * sSp. load must run before any getter.
 */
public class SConfigsBase {
    private static final String TAG = "SConfigsBase";
    private static final boolean DEBUG = false;

    /**
     * The last entry, 0, stands for the system's own notification sound.
     */
    private static final int[] TONE_IDS = {
            R.raw.slib_tone1,
            R.raw.slib_tone2,
            R.raw.slib_tone3,
            0
    };
    /**
     * Parallel to TONE_IDS: the same index gives a tone's sound and its label, so both arrays must
     * keep the same length and order.
     */
    private static final int[] TONE_NAMES = {
            R.string.slib_tone_1,
            R.string.slib_tone_2,
            R.string.slib_tone_3,
            R.string.slib_tone_system
    };
    /**
     * Indexed by the notify-way value 0 to 3, so a way outside that range makes getNotifyWayName
     * throw ArrayIndexOutOfBoundsException.
     */
    private static final int[] NOTIFY_WAY_NAMES = {
            R.string.slib_notify_way_none,
            R.string.slib_notify_way_vibrate,
            R.string.slib_notify_way_sound,
            R.string.slib_notify_way_both
    };

    protected static SharedPreferences sSp;

    public static void load(Context context) {
        log("load");
        sSp = context.getApplicationContext().getSharedPreferences("configs", Context.MODE_PRIVATE);
    }

    public static boolean isNotificationOn() {
        return sSp.getBoolean(CFG.NOTIFICATION_ON.toString(), true);
    }

    public static void setNotificationOn(boolean on) {
        sSp.edit().putBoolean(CFG.NOTIFICATION_ON.toString(), on).apply();
    }

    public static boolean isNotificationWindowOn() {
        return sSp.getBoolean(CFG.NOTIFICATION_WINDOW_ON.toString(), false);
    }

    /**
     * Turning the window off also clears the foreground flag, so no ongoing notification is
     * posted while it is off.
     */
    public static void setNotificationWindowOn(boolean on) {
        SharedPreferences.Editor editor = sSp.edit().putBoolean(CFG.NOTIFICATION_WINDOW_ON.toString(), on);
        // Both writes share one editor, so they are applied together; turning the window on leaves
        // the foreground flag as it was.
        if (!on) editor.putBoolean(CFG.FOREGROUND_NOTIFY_ENABLED.toString(), false);
        editor.apply();
    }

    public static boolean isForegroundNotifyEnabled() {
        return sSp.getBoolean(CFG.FOREGROUND_NOTIFY_ENABLED.toString(), false);
    }

    public static void setForegroundNotifyEnabled(boolean enabled) {
        sSp.edit().putBoolean(CFG.FOREGROUND_NOTIFY_ENABLED.toString(), enabled).apply();
    }

    /**
     * 0 none, 1 vibrate, 2 sound, 3 both.
     */
    public static int getNotifyWays() {
        // Defaults to 3, so a fresh install both vibrates and sounds.
        return sSp.getInt(CFG.NOTIFY_WAYS.toString(), 3);
    }

    public static void setNotifyWays(int ways) {
        sSp.edit().putInt(CFG.NOTIFY_WAYS.toString(), ways).apply();
    }

    public static int getNotifyWayName(int way) {
        return NOTIFY_WAY_NAMES[way];
    }

    public static int getTone() {
        // Defaults to 0, the first bundled tone; index 3 selects the system sound, whose TONE_IDS
        // entry is 0.
        return sSp.getInt(CFG.TONE.toString(), 0);
    }

    public static void setTone(int tone) {
        sSp.edit().putInt(CFG.TONE.toString(), tone).apply();
    }

    public static int[] getToneIdArray() {
        return TONE_IDS;
    }

    public static int getToneId(int tone) {
        return TONE_IDS[tone];
    }

    public static int getToneName(int tone) {
        return TONE_NAMES[tone];
    }

    public static void setAlreadyScored(boolean scored) {
        sSp.edit().putBoolean(CFG.ALREADY_SCORED.toString(), scored).apply();
    }

    public static void setParamsLastSyncVersion(String version) {
        sSp.edit().putString(CFG.PARAMS_LAST_SYNC_VERSION.toString(), version).apply();
    }

    public static int getParamsLastSyncTimestamp() {
        return sSp.getInt(CFG.PARAMS_LAST_SYNC_TIMESTAMP.toString(), 0);
    }

    public static void setParamsLastSyncTimestamp(int timestamp) {
        sSp.edit().putInt(CFG.PARAMS_LAST_SYNC_TIMESTAMP.toString(), timestamp).apply();
    }

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }

    /**
     * Keys come from toString, which for these constants is their name, so renaming one orphans
     * the value already stored under the old name.
     */
    private enum CFG {
        NOTIFICATION_ON,
        NOTIFICATION_WINDOW_ON,
        FOREGROUND_NOTIFY_ENABLED,
        NOTIFY_WAYS,
        TONE,
        ALREADY_SCORED,
        PARAMS_LAST_SYNC_VERSION,
        PARAMS_LAST_SYNC_TIMESTAMP,
    }
}
