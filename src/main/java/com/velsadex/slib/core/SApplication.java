package com.velsadex.slib.core;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Configuration;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;

import com.velsadex.slib.android.SNotifySounds;
import com.velsadex.slib.business.SAdSdkBase;
import com.velsadex.slib.business.SPaySdkBase;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.info.SUserAcc;

import java.util.concurrent.TimeUnit;

/**
 * Loads the configs and the notify sounds and enqueues the app's periodic notify work.
 * WorkManager is configured here (Configuration.Provider) instead of through androidx.startup.
 */
public abstract class SApplication extends Application implements Configuration.Provider {
    private static final String TAG = "SApplication";
    private static final boolean DEBUG = false;

    @Override
    public void onCreate() {
        super.onCreate();
        log("onCreate");
        SConfigsBase.load(this);
        SUserAcc.init(this);
        // Any process that runs the reminder check, also one only the system started, plays tones.
        SNotifySounds.getInstance().load(this);
        WorkManager.getInstance(this).enqueueUniquePeriodicWork(notifyWorkName(),
                ExistingPeriodicWorkPolicy.KEEP,
                new PeriodicWorkRequest.Builder(notifyWorkerClass(), 15, TimeUnit.MINUTES).build());
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    public abstract Class<? extends SAdSdkBase> adSdkClass();

    public abstract Class<? extends SPaySdkBase> paySdkClass();

    public abstract String notifyWorkName();

    public abstract Class<? extends Worker> notifyWorkerClass();

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }
}
