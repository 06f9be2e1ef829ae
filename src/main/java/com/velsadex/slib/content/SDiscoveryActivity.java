/*
 * Opens a page shown by the STermsOfUseActivity base class, with the page chosen by an optional
 * intent extra and a fixed title.
 */
package com.velsadex.slib.content;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.STermsOfUseActivity;
import com.velsadex.slib.utils.SDateTime;

/**
 * The content screen: a server page, "discovery" unless another is named. Opening it stores the
 * time SDiscovery counts new items from.
 */
public class SDiscoveryActivity extends STermsOfUseActivity {
    private static final String TAG = "SDiscoveryActivity";
    private static final boolean DEBUG = false;

    private static final String EXTRA_PAGE = "page";

    public static void startActivity(Activity activity, String page) {
        Intent intent = new Intent(activity, SDiscoveryActivity.class);
        // A null page adds no extra, and pageName() then falls back to "discovery".
        if (page != null) intent.putExtra(EXTRA_PAGE, page);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The timestamp is written on every creation, including recreation after rotation, so
        // SDiscovery counts from the latest opening.
        getSharedPreferences("slib_discovery", Context.MODE_PRIVATE).edit()
                .putInt("last_open", SDateTime.getEpochTime()).apply();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected String pageName() {
        String page = getIntent().getStringExtra(EXTRA_PAGE);
        log("page " + page);
        return page != null ? page : "discovery";
    }

    @Override
    protected int titleResId() {
        return R.string.slib_discovery;
    }

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }
}
