package com.velsadex.slib.core;

import android.os.Handler;
import android.os.Looper;

/**
 * A Handler on the main looper, whatever thread creates it.
 */
public class SHandler extends Handler {
    private static final String TAG = "SHandler";

    public SHandler() {
        super(Looper.getMainLooper());
    }
}
