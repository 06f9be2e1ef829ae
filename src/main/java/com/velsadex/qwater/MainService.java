/*
 * Keeps the app's reminder work running in the background. onCreate loads the settings and, when
 * the notification window setting is on, puts the service in the foreground with the ongoing
 * notification. It then registers a receiver for clock, date and stop broadcasts, loads the
 * notification sounds and starts a background worker thread. Each start command restarts the alarm
 * helper and queues a reminder check on that thread. The receiver restarts the alarm helper after
 * every action it handles. onDestroy undoes the onCreate steps, and the static start method stops
 * any running instance before asking for a new one.
 */
package com.velsadex.qwater;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.velsadex.slib.android.SAlarmService;
import com.velsadex.slib.android.SBuild;
import com.velsadex.slib.android.SNotification;
import com.velsadex.slib.android.SNotifySounds;

public class MainService extends Service {
    private static final boolean DEBUG = false;
    private static final String TAG = "MainService";

    public static final String ACTION_STOP_FOREGROUND_SERVCIE = "ACTION_STOP_FOREGROUND_SERVCIE";
    public static final String EXTRA_FOREGROUND_PKG_NAME = "EXTRA_FOREGROUND_PKG_NAME";

    private SAlarmService mAlarmService;
    private ServiceHandler mServiceHandler;

    @Override
    public void onCreate() {
        log("MainService onCreate.");
        super.onCreate();

        // Settings must be loaded before the notification-window flag below is read.
        Configs.load(getBaseContext());
        if (Configs.isNotificationWindowOn()) {
            Notification notification = DataController.getInstance(getBaseContext()).getServiceNotification(getBaseContext());
            // When start() used startForegroundService, the same setting makes this branch run, so
            // the service enters the foreground as that call requires.
            startForeground(SNotification.SERVICE_NOTIFICATION_ID, notification);
            Configs.setForegroundNotifyEnabled(true);
        }

        registerBasicReceiver();

        SNotifySounds.getInstance().load(this);

        mAlarmService = new SAlarmService();

        // Reminder checks run on this background-priority thread rather than on the main thread
        // that delivers the lifecycle callbacks.
        HandlerThread handlerThread = new HandlerThread("MainService",
                Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();

        Looper serviceLooper = handlerThread.getLooper();
        mServiceHandler = new ServiceHandler(serviceLooper);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        log("MainService onStartCommand");
        if (mAlarmService != null) mAlarmService.start(getBaseContext());
        // Each start command queues one message; the handler runs one reminder check for it.
        Message msg = mServiceHandler.obtainMessage();
        msg.arg1 = startId;
        mServiceHandler.sendMessage(msg);
        // START_STICKY asks the system to recreate the service after it is killed; onStartCommand
        // does not read the intent, so a null intent on restart is fine.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public void onDestroy() {
        log("MainService onDestroy.");

        unregisterBasicReceiver();

        mAlarmService.stop();
        // Quitting the looper ends the worker thread; messages still queued are dropped.
        mServiceHandler.getLooper().quit();

        if (SBuild.isOreo()) {
            // The ongoing notification is removed as well.
            stopForeground(STOP_FOREGROUND_REMOVE);
        }

        SNotifySounds.getInstance().release();

        super.onDestroy();
    }

    private BasicReceiver mBasicReceiver;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it only receives broadcasts while
     * the service exists.
     */
    private class BasicReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Switching on a null String would throw, so intents without an action are ignored.
            if (intent == null || intent.getAction() == null) return;
            String action = intent.getAction();
            switch (action) {
                // The system sends this every minute, and only to receivers registered in code
                // like this one.
                case Intent.ACTION_TIME_TICK:
                    log("ACTION_TIME_TICK");
                    mAlarmService.start(context);
                    break;
                // After a clock or date change, reminders are checked again and the ongoing
                // notification and widgets are rebuilt so they match the new time.
                case Intent.ACTION_TIME_CHANGED:
                case Intent.ACTION_DATE_CHANGED:
                    log("ACTION_TIME_CHANGED|ACTION_DATE_CHANGED");
                    DataController.checkForNotification(getBaseContext());
                    DataController.updateServiceNotification(getBaseContext());
                    DataController.updateWidgets(getBaseContext());
                    mAlarmService.start(context);
                    break;
                case SAlarmService.ACTION_MINUTE_TICK:
                    log("SAlarmService.ACTION_MINUTE_TICK");
                    DataController.checkForNotification(getBaseContext());
                    mAlarmService.start(context);
                    break;
                case ACTION_STOP_FOREGROUND_SERVCIE: {
                    log("ACTION_STOP_FOREGROUND_SERVCIE");
                    String pkg = intent.getStringExtra(EXTRA_FOREGROUND_PKG_NAME);
                    log("BasicReceiver getPackageName " + context.getPackageName() + " pkg " + pkg);
                    // Acts only when the extra names this app's package; other values just restart
                    // the alarm helper.
                    if (pkg != null && pkg.equals(context.getPackageName())) {
                        Configs.setNotificationWindowOn(false);
                        // Tells the activity to refresh its settings screen, since the
                        // notification-window setting has just been turned off.
                        context.sendBroadcast(new Intent(MainActivity.ACTION_UPDATE_SETTINGS));
                        stopForeground(true);
                        Configs.setForegroundNotifyEnabled(false);
                    }
                    mAlarmService.start(context);
                }   break;
            }
        }
    }

    private void registerBasicReceiver() {
        // The receiver is created once and reused if registration happens again.
        if (mBasicReceiver == null) mBasicReceiver = new BasicReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        filter.addAction(SAlarmService.ACTION_MINUTE_TICK);
        filter.addAction(ACTION_STOP_FOREGROUND_SERVCIE);
        registerReceiver(mBasicReceiver, filter);
    }

    private void unregisterBasicReceiver() {
        if (mBasicReceiver != null) {
            // Clearing the field makes a second unregister call a no-op.
            unregisterReceiver(mBasicReceiver);
            mBasicReceiver = null;
        }
    }

    /**
     * Runs on the worker thread's looper; each message triggers one reminder check, whatever it
     * carries.
     */
    private final class ServiceHandler extends Handler {
        ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            DataController.checkForNotification(getBaseContext());
        }
    }

    public static void start(Context context) {
        try {
            // The running instance is stopped first because the foreground decision is made only
            // in onCreate.
            context.stopService(new Intent(context, MainService.class));

            // On Oreo and later, a foreground start is used only when the ongoing notification is
            // wanted, matching the startForeground call in onCreate.
            if (SBuild.isOreo() && Configs.isNotificationWindowOn()) {
                ContextCompat.startForegroundService(context, new Intent(context, MainService.class));
            } else {
                context.startService(new Intent(context, MainService.class));
            }
        } catch (Exception e) {
            // A failed start is only logged, and only when DEBUG is on.
            log("Exception: " + e.getMessage());
        }
    }

    private static void log(String msg) {
        if (DEBUG) Log.i(TAG, msg);
    }
}
