/*
 * Builds a plain-text ACTION_SEND intent with the title as both subject and chooser title, and
 * starts the system chooser from the stored context.
 */
package com.velsadex.slib.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/** Shares a text through the system chooser. */
public class SShare {
    private static final String TAG = "SShare";
    private static final boolean DEBUG = false;

    private final Context mContext;

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }

    public SShare(Context context) {
        mContext = context;
    }

    public void share(String title, String content) {
        log("share " + title);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, content);
        Intent chooser = Intent.createChooser(send, title);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK; without it startActivity throws.
        if (!(mContext instanceof Activity)) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(chooser);
    }
}
