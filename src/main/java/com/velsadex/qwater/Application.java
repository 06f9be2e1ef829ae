/*
 * Sets up the app when its process starts: onCreate hands the ad configuration string to
 * SAdController, installs the home-screen widget callbacks, gives SNotifyController the icon and
 * text resources for notifications and loads child titles through Configs. The overrides below
 * name the ad and payment SDK classes, the periodic notification work name and its Worker class
 * for the SApplication base. NotifyWorker is that worker, and it runs DataController's
 * notification check.
 */
package com.velsadex.qwater;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.velsadex.slib.ad.business.SAdSdk;
import com.velsadex.slib.ad.business.SPaySdk;
import com.velsadex.slib.business.SAdController;
import com.velsadex.slib.business.SAdSdkBase;
import com.velsadex.slib.business.SPaySdkBase;
import com.velsadex.slib.core.SApplication;
import com.velsadex.slib.core.SNotifyController;

public class Application extends SApplication {
    private static final String TAG = "Application";
    private static final boolean DEBUG = false;

    /**
     * Only used to build the notification work name, which gives notifyWork10000.
     */
    private static final int APP_ID = 10000;

    @Override
    public void onCreate() {
        super.onCreate();

        String config = AdConfigString.configString();
        SAdController.getInstance().setConfigString(config);

        WidgetConfigures.init();

        SNotifyController.setResLoader(new SNotifyController.ResLoader() {
            @Override
            public int getSmallIconId() {
                return R.drawable.ic_notification;
            }

            @Override
            public int getLargeIconId() {
                return R.mipmap.ic_launcher_round;
            }

            @Override
            public int getDefaultTitleStrId() {
                return R.string.app_name;
            }

            @Override
            public int getDefaultContentStrId(String target) {
                // Only the target string "w" selects notify_content_wk, and every other value gets
                // notify_content; target must be non-null because equals is called on it.
                return (target.equals("w") ? R.string.notify_content_wk : R.string.notify_content);
            }
        });

        Configs.loadChildTitle(this);
    }

    @Override
    public Class<? extends SAdSdkBase> adSdkClass() {
        return SAdSdk.class;
    }

    @Override
    public Class<? extends SPaySdkBase> paySdkClass() {
        return SPaySdk.class;
    }

    @Override
    public String notifyWorkName() {
        return ("notifyWork" + APP_ID);
    }

    @Override
    public Class<? extends Worker> notifyWorkerClass() {
        return NotifyWorker.class;
    }

    public final static class NotifyWorker extends Worker {
        public NotifyWorker(@NonNull Context context, @NonNull WorkerParameters params) {
            super(context, params);
        }

        @Override
        public Result doWork() {
            DataController.checkForNotification(getApplicationContext());
            return Result.success();
        }
    }

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }
}
