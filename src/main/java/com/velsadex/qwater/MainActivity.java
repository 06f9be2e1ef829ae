/*
 * Main tabbed screen. onFrameworkCreate sets framework flags, schedules the notification job,
 * creates the alarm service and user data, and returns four tab descriptions that createPage turns
 * into pages. While the screen is resumed, a receiver listens for minute ticks, clock and date
 * changes and a settings action. Ticks check notifications and restart the alarm service, while a
 * changed day, a clock change or a settings update refreshes the current page. uploadParams delays
 * the parameter upload by one second, replacing any upload still pending.
 */
package com.velsadex.qwater;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;

import com.velsadex.slib.activity.tab.SPageFragmentBase;
import com.velsadex.slib.activity.tab.STabPageInfo;
import com.velsadex.slib.activity.tab.STabsActivityBase;
import com.velsadex.slib.ad.activity.ad.SAdController;
import com.velsadex.slib.android.SAlarmService;
import com.velsadex.slib.android.SBuild;
import com.velsadex.slib.android.SJobServiceBase;
import com.velsadex.slib.core.SHandler;
import com.velsadex.slib.utils.SDateTime;

import java.lang.ref.WeakReference;

public class MainActivity extends STabsActivityBase {
    private static final boolean DEBUG = false;
    private static final String TAG = "MainActivity";

    /**
     * Broadcast action handled by the receiver to refresh the current page after settings change.
     */
    public static final String ACTION_UPDATE_SETTINGS = "com.velsadex.qwater.action.ACTION_UPDATE_SETTINGS";

    private BasicReceiver mBasicReceiver;
    /**
     * Last seen depoch; it is set in onResume and compared on each system minute tick to detect a
     * new day.
     */
    private int mCurDepoch = 0;

    /**
     * Static class holding a weak reference, so the registered receiver does not keep the activity
     * alive; once the activity has been collected, onReceive returns early.
     */
    private static final class BasicReceiver extends BroadcastReceiver {
        private final WeakReference<MainActivity> mRef;

        BasicReceiver(MainActivity context) {
            mRef = new WeakReference<>(context);
        }

        @Override
        public void onReceive(Context context, @Nullable Intent intent) {
            if (intent == null || intent.getAction() == null)
                return;

            MainActivity activity = mRef.get();
            if (activity == null)
                return;

            switch (intent.getAction()) {
                case Intent.ACTION_TIME_TICK:
                    // Example: if mCurDepoch was taken before midnight and this tick falls after
                    // it, the values differ and the page refreshes once; later ticks match again.
                    int depoch = SDateTime.getDepoch(0);
                    if (depoch != activity.mCurDepoch) {
                        //day was changed
                        activity.mCurDepoch = depoch;
                        if (DEBUG) log("day was changed!");
                        activity.updateCurrentPage();
                    }
                    DataController.checkForNotification(activity);
                    // Both tick actions run the notification check and call start again on the
                    // alarm service.
                    activity.mAlarmService.start(activity);
                    break;
                case SAlarmService.ACTION_MINUTE_TICK:
                    DataController.checkForNotification(activity);
                    activity.mAlarmService.start(activity);
                    break;
                // A clock or date change refreshes the page directly, without updating mCurDepoch.
                case Intent.ACTION_TIME_CHANGED:
                case Intent.ACTION_DATE_CHANGED:
                    if (DEBUG) log(intent.getAction());
                    activity.updateCurrentPage();
                    break;
                case ACTION_UPDATE_SETTINGS:
                    activity.updateCurrentPage();
                    break;
            }
        }
    }

    private SAlarmService mAlarmService;

    @Override
    protected STabPageInfo[] onFrameworkCreate(Bundle savedInstanceState) {
        sAdControllerClass = SAdController.class;
        autoQueryStatInterval = 60 * 2;
        isMainActivity = true;
        needNotificationPermission = true;
        faqRedDotPageIndex = 3;
        supportNotifySounds = true;

        // Services and user data are set up before the tabs are built, so mAlarmService exists
        // before onResume starts it.
        initServices();
        init();

        // Tab order must match createPage: 0 today, 1 plan, 2 records, 3 me. Only the last tab
        // gets a top button icon here.
        STabPageInfo[] tabs = new STabPageInfo[4];
        tabs[0] = new STabPageInfo();
        tabs[0].titleResId = R.string.app_name;
        tabs[0].titleColorResId = R.color.colorPrimary;
        tabs[0].pageBgIconResId = R.drawable.img_tab_today_d;
        tabs[0].pageHiIconResId = R.drawable.img_tab_today_h;
        tabs[0].tabNameResId = R.string.today;
        tabs[1] = new STabPageInfo();
        tabs[1].titleResId = R.string.water_plan;
        tabs[1].titleColorResId = R.color.colorPrimary;
        tabs[1].pageBgIconResId = R.drawable.img_tab_plan_d;
        tabs[1].pageHiIconResId = R.drawable.img_tab_plan_h;
        tabs[1].tabNameResId = R.string.plan;
        tabs[2] = new STabPageInfo();
        tabs[2].titleResId = R.string.report_bill;
        tabs[2].titleColorResId = R.color.colorPrimary;
        tabs[2].pageBgIconResId = R.drawable.img_tab_report_d;
        tabs[2].pageHiIconResId = R.drawable.img_tab_report_h;
        tabs[2].tabNameResId = R.string.report_bill;
        tabs[3] = new STabPageInfo();
        tabs[3].titleResId = R.string.me;
        tabs[3].titleColorResId = R.color.colorPrimary;
        tabs[3].pageBgIconResId = R.drawable.img_tab_me_d;
        tabs[3].pageHiIconResId = R.drawable.img_tab_me_h;
        tabs[3].tabNameResId = R.string.me;
        tabs[3].pageTopBtnResId = R.drawable.img_share;

        return tabs;
    }

    @Override
    protected SPageFragmentBase createPage(int position) {
        switch (position) {
            case 1:
                return new PagePlan();
            case 2:
                return new PageRecords();
            case 3:
                return new PageMe();
            // Any position outside 1 to 3 also gets the today page.
            case 0:
            default:
                return new PageToday();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        // Taking the depoch before registering the receiver makes the first tick compare against
        // the current day, so a resume by itself causes no refresh.
        mCurDepoch = SDateTime.getDepoch(0);
        registerBasicReceiver();
        mAlarmService.start(this);

        super.onResume();

        // The main service is started 300 ms later, after super.onResume has run.
        new SHandler().postDelayed(mRunnableStart, 300);

        DataController.updateWidgets(this);
    }

    @Override
    protected void onPause() {
        // Registered again on resume.
        unregisterBasicReceiver();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stops the alarm service and cancels a pending parameter upload, so neither runs after
        // the activity is gone.
        unregisterBasicReceiver();

        mAlarmService.stop();
        mAlarmService = null;

        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnableUploadParams);
            mHandler = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onAccParamsUpdated(String params) {
        log("onAccParamsUpdated " + (params == null ? "NULL" : params));
        Params.accParamsUpdated(this, params);
    }

    private final Runnable mRunnableStart = () -> MainService.start(MainActivity.this);

    private SHandler mHandler;
    private final Runnable mRunnableUploadParams = () -> {
        // Clearing mHandler first marks that no upload is pending any more.
        mHandler = null;
        Params.upload(MainActivity.this);
    };

    /**
     * Debounce: each call cancels the pending upload and schedules a new one 1000 ms later, so a
     * burst of calls uploads once, one second after the last call.
     */
    void uploadParams() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnableUploadParams);
            mHandler = null;
        }
        mHandler = new SHandler();
        mHandler.postDelayed(mRunnableUploadParams, 1000);
    }

    void updateTopButton(int iconId, String url) {
        // Tabs 0 to 2 share one icon and url. Tab 3 keeps its share button.
        setTopButton(0, iconId, 0, url, null);
        setTopButton(1, iconId, 0, url, null);
        setTopButton(2, iconId, 0, url, null);
    }

    void rdmRegister(int area, int viewId) {
        rdm.register(area, viewId);
    }

    private void registerBasicReceiver() {
        // Each resume registers a fresh receiver; onPause unregisters it.
        if (mBasicReceiver == null)
            mBasicReceiver = new BasicReceiver(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        intentFilter.addAction(Intent.ACTION_DATE_CHANGED);
        intentFilter.addAction(SAlarmService.ACTION_MINUTE_TICK);
        intentFilter.addAction(ACTION_UPDATE_SETTINGS);
        registerReceiver(mBasicReceiver, intentFilter);
    }

    private void unregisterBasicReceiver() {
        if (mBasicReceiver != null) {
            unregisterReceiver(mBasicReceiver);
            mBasicReceiver = null;
        }
    }

    private void initServices() {
        // JobScheduler needs Lollipop or later, and the job runs the same notification check as
        // the minute ticks. Older systems only log an error and still get the alarm service
        // created below.
        if (SBuild.isLollipop()) {
            boolean ret = NotifyJobService.schedule(this, new SJobServiceBase.EventHandler() {
                @Override
                public void onStart(Context context) {
                    DataController.checkForNotification(context);
                }

                @Override
                public void onStop() {}
            });
            if (!ret)
                log("系统未能初始化JobScheduler！");
        } else {
            Log.e(TAG, "系统不支持JobScheduler！");
        }
        mAlarmService = new SAlarmService();
    }

    private void init() {
        DataController.getInstance(this).initUser();
    }

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }
}
