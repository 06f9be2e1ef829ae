package com.velsadex.slib.info;

import android.content.Context;
import android.util.Log;

import com.velsadex.slib.R;

public class SAppInfo {
    private static final String TAG = "SAppInfo";
    private static final boolean DEBUG = false;

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }

    /** The manifest's versionName, "" when it cannot be read. */
    public static String getVer(Context context) {
        try {
            String ver = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return ver == null ? "" : ver;
        } catch (Exception e) {
            log("getVer: " + e);
            return "";
        }
    }

    /** The API server's url prefix (setting slib_api_url_prefix), ends with "/". */
    public static String getApiUrlPrefix(Context context) {
        return context.getString(R.string.slib_api_url_prefix);
    }
}
