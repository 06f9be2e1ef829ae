// Stand-in: QQ sign-in is not rebuilt. The handle PageMe passes to SLogin.init; it does nothing.
package com.velsadex.slib.ad.opensdk;

import android.app.Activity;

public class SQqSdk {
    private static final String TAG = "SQqSdk";
    private static final boolean DEBUG = false;

    private static SQqSdk sInstance;

    public static synchronized SQqSdk getInstance(Activity activity) {
        if (sInstance == null) sInstance = new SQqSdk();
        return sInstance;
    }
}
