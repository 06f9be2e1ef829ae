/*
 * Activity that takes all its behaviour from SWxEntryActivityBase, adding only constants and a log
 * helper with no body.
 */
package com.velsadex.qwater.wxapi;

import com.velsadex.slib.opensdk.SWxEntryActivityBase;

public class WXEntryActivity extends SWxEntryActivityBase {
    private static final String TAG = "WXEntryActivity";
    private static final boolean DEBUG = false;

    private static void log(String msg) {
    }
}
