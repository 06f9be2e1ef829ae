package com.velsadex.slib.android;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.util.Log;

import java.util.HashMap;

/**
 * A periodic job (every 15 minutes) whose runs are handed to the EventHandler given to schedule().
 * The handler lives in this process only: a run in a fresh process finds none and does nothing.
 */
public class SJobServiceBase extends JobService {
    private static final String TAG = "SJobServiceBase";
    private static final boolean DEBUG = false;
    private static final long PERIOD_MS = 15 * 60 * 1000L;

    private static final HashMap<Class<?>, EventHandler> sHandlers = new HashMap<>();

    public interface EventHandler {
        void onStart(Context context);
        void onStop();
    }

    public static boolean schedule(Context context, int jobId, Class<?> cls, EventHandler handler) {
        synchronized (sHandlers) {
            sHandlers.put(cls, handler);
        }
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler == null) return false;
        JobInfo info = new JobInfo.Builder(jobId, new ComponentName(context, cls))
                .setPeriodic(PERIOD_MS)
                .build();
        return scheduler.schedule(info) == JobScheduler.RESULT_SUCCESS;
    }

    private static EventHandler getHandler(Class<?> cls) {
        synchronized (sHandlers) {
            return sHandlers.get(cls);
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        log("onStartJob");
        EventHandler handler = getHandler(getClass());
        if (handler != null) handler.onStart(this);
        // The work is done synchronously, so the job is finished.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        log("onStopJob");
        EventHandler handler = getHandler(getClass());
        if (handler != null) handler.onStop();
        return false;
    }

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }
}
