// Stand-in: sign-in (QQ/WeChat) is not rebuilt. Signs nobody in: the callback is never called.
package com.velsadex.slib.login;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.velsadex.slib.ad.opensdk.SQqSdk;

public class SLogin {
    private static final String TAG = "SLogin";
    private static final boolean DEBUG = false;

    public interface Callback {
        void onAccParams(String accParams);
    }

    public static void init(Fragment fragment, SQqSdk sdk, Callback callback) {
    }

    public static void onResume(Activity activity) {
    }
}
