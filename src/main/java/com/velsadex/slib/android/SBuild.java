/*
 * Static checks of the running platform's API level against Lollipop, Marshmallow and Oreo, used
 * to pick version-dependent calls and flags.
 */
package com.velsadex.slib.android;

import android.os.Build;

public class SBuild {
    private static final String TAG = "SBuild";

    public static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isOreo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
