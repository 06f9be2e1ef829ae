// Stand-in: WeChat login/pay entries are not rebuilt. The entry activity closes at once.
package com.velsadex.slib.opensdk;

import android.app.Activity;
import android.os.Bundle;

public class SWxEntryActivityBase extends Activity {
    private static final String TAG = "SWxEntryActivityBase";
    private static final boolean DEBUG = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
