package com.velsadex.slib.activity;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.velsadex.slib.R;
import com.velsadex.slib.info.SAppInfo;

/**
 * Shows a page of the API server (prefix + pageName()) in a WebView. The other web screens
 * extend it with their own page and title.
 */
public class STermsOfUseActivity extends SActivityBase {
    private static final String TAG = "STermsOfUseActivity";
    private static final boolean DEBUG = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slib_activity_web);
        TextView tvTitle = findViewById(R.id.slib_web_tv_title);
        tvTitle.setText(titleResId());
        findViewById(R.id.slib_web_btn_close).setOnClickListener((v) -> finish());

        WebView wv = findViewById(R.id.slib_web_wv);
        // Links open inside the screen.
        wv.setWebViewClient(new WebViewClient());
        String url = SAppInfo.getApiUrlPrefix(this) + pageName();
        log("load " + url);
        wv.loadUrl(url);
    }

    protected String pageName() {
        return "terms";
    }

    protected int titleResId() {
        return R.string.slib_terms_of_use;
    }

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }
}
