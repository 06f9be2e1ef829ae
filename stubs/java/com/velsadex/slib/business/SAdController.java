// Stand-in: ads are not rebuilt. Keeps the ad config string and shows no ads.
package com.velsadex.slib.business;

public class SAdController {
    private static final String TAG = "SAdController";
    private static final boolean DEBUG = false;

    private static SAdController sInstance;

    private String mConfigString;

    public static synchronized SAdController getInstance() {
        if (sInstance == null) sInstance = new SAdController();
        return sInstance;
    }

    public void setConfigString(String configString) {
        mConfigString = configString;
    }
}
