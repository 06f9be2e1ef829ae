/*
 * Opens the author's other works in the web screen inherited from STermsOfUseActivity, swapping in
 * the page name "works" and its own title string.
 */
package com.velsadex.slib.activity;

import android.app.Activity;
import android.content.Intent;

import com.velsadex.slib.R;

/**
 * The author's other works: the server page "works".
 */
public class SAuthorsWorksActivity extends STermsOfUseActivity {
    private static final String TAG = "SAuthorsWorksActivity";
    private static final boolean DEBUG = false;

    /**
     * The caller's Activity is the context, so the new screen joins the caller's task.
     */
    public static void startActivity(Activity activity) {
        activity.startActivity(new Intent(activity, SAuthorsWorksActivity.class));
    }

    @Override
    protected String pageName() {
        return "works";
    }

    @Override
    protected int titleResId() {
        return R.string.slib_authors_works;
    }
}
