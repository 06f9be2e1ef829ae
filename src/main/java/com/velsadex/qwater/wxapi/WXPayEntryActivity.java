/*
 * Entry activity with no behavior of its own; everything it does comes from SWxEntryActivityBase.
 */
package com.velsadex.qwater.wxapi;

import android.util.Log;

import com.velsadex.slib.opensdk.SWxEntryActivityBase;

public class WXPayEntryActivity extends SWxEntryActivityBase {
    private static final String TAG = "WXPayEntryActivity";
    private static final boolean DEBUG = false;

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }
}
