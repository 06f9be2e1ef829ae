/*
 * Shows a layout only long enough to start MainService: onStart asks it to start, and onResume
 * posts finish through an SHandler so the activity closes on a later message pass rather than
 * inside onResume.
 */
package com.velsadex.qwater;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.velsadex.slib.core.SHandler;

public class ServiceActivity extends AppCompatActivity {
    private static final String TAG = "ServiceActivity";
    private static final boolean DEBUG = false;

    private final Runnable mRunnableFinish = this::finish;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service);
    }

    @Override
    protected void onStart() {
        super.onStart();

        log("Try start MainService.");
        MainService.start(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        log("onResume");
        new SHandler().post(mRunnableFinish);
    }

    private static void log(String msg) {
    }
}
