/*
 * Subclasses STermsOfUseActivity and overrides only its pageName and titleResId hooks, with "faq"
 * and the FAQ title; startActivity opens it with an explicit intent from the given activity.
 */
package com.velsadex.slib.platform;

import android.app.Activity;
import android.content.Intent;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.STermsOfUseActivity;

/**
 * Frequently asked questions: the server page "faq".
 */
public class SFaq extends STermsOfUseActivity {
    private static final String TAG = "SFaq";
    private static final boolean DEBUG = false;

    public static void startActivity(Activity activity) {
        activity.startActivity(new Intent(activity, SFaq.class));
    }

    @Override
    protected String pageName() {
        return "faq";
    }

    @Override
    protected int titleResId() {
        return R.string.slib_faq;
    }
}
