package com.velsadex.slib.utils;

import android.content.res.Resources;

/**
 * dp conversions with the system display metrics, so no context is needed.
 */
public class SScreen {
    private static final String TAG = "SScreen";

    public static int dp2Px(float dp) {
        return Math.round(dpToPx(dp));
    }

    public static float dpToPx(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
