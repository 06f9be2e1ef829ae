/*
 * Runs a one-time data preparation in two stages, a check and then a work step, each on its own
 * SAsyncTask, and reports to a DoneCallback once the work has finished and any loading overlay has
 * been up long enough. start() stores the callbacks and the activity's decor view, then submits
 * the check. The check task's done callback uses the returned total to decide whether to add an
 * overlay to that decor view, then submits the work. The work task's done callback and an 800 ms
 * timeout both end in checkFinish(), which acts only when both flags are set. All of this state
 * lives in one lazily created shared instance.
 */
package com.velsadex.slib.core;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.utils.SScreen;
import com.velsadex.slib.widget.SAnimColorBar;

import java.lang.ref.WeakReference;

public class SInitData {
    private static final String TAG = "SInitData";
    private static final boolean DEBUG = false;
    private static void log(String msg) {
    }
    /**
     * Goes from CHECKING to WORKING when the check ends, then to DONE only while the done callback
     * runs and the overlay is removed, and then back to IDLE; start() refuses to run only in
     * CHECKING or WORKING.
     */
    public enum State {
        IDLE,
        CHECKING,
        WORKING,
        DONE
    }
    private State mState = State.IDLE;
    /**
     * A check total at or above this value makes the overlay appear; a missing check callback
     * yields 0, so no overlay is shown.
     */
    private static final int NEED_TO_SHOW_UI_TOTAL = 100;
    /**
     * Minimum time in milliseconds the overlay stays up once shown, enforced by posting
     * mTimeoutRunnable.
     */
    private static final int SHOW_UI_MIN_TIME_MS = 800;
    /**
     * Passed to the DoneCallback instead of 0 when start() is called while a run is still checking
     * or working.
     */
    public static final int ERR_ALREADY_IN_USE = 1;
    public interface CheckCallback {
        /**
         * The returned value is compared against NEED_TO_SHOW_UI_TOTAL to decide whether the
         * overlay is shown.
         */
        int doCheck();
    }
    public interface WorkCallback {
        void doWork();
    }
    public interface DoneCallback {
        void done(int err);
    }
    private SAsyncTask mCheckTask;
    private SAsyncTask mWorkTask;
    private SHandler mHandler;
    private CheckCallback mCheckCallback;
    private WorkCallback mWorkCallback;
    private DoneCallback mDoneCallback;
    /**
     * Weak, so the instance does not keep the decor view alive; hideUi() clears it, after which
     * showUi() and hideUi() do nothing until the next start().
     */
    private WeakReference<ViewGroup> mRef;
    /**
     * Set when the minimum display time has passed, or directly when the check ends so that no
     * wait applies without an overlay; showUi() clears it again.
     */
    private boolean mTimesUp;
    private boolean mWorkDone;
    private long mBegin;
    /**
     * The result is handed over through mCheckTotal and read in the check task's done callback.
     */
    private final Runnable mCheckerRunnable = () -> {
        int total = 0;
        if (mCheckCallback != null)
            total = mCheckCallback.doCheck();
        mCheckTotal = total;
    };
    private int mCheckTotal;
    private final Runnable mWorkerRunnable = () -> {
        if (mWorkCallback != null)
            mWorkCallback.doWork();
    };
    private final Runnable mTimeoutRunnable = () -> {
        mTimesUp = true;
        checkFinish();
    };
    /**
     * Both flags must be true. For example, with an overlay shown, work that finishes after 300 ms
     * waits for the timeout at 800 ms, while work that finishes after 1200 ms ends the run at once
     * because the timeout has already set mTimesUp.
     */
    private void checkFinish() {
        if (mTimesUp && mWorkDone) {
            mState = State.DONE;
            if (mDoneCallback != null)
                mDoneCallback.done(0);
            hideUi();
            mState = State.IDLE;
            Log.i(TAG, "[SYS] INIT.DATA -> ALL DONE (" + (System.currentTimeMillis()-mBegin) + ")");
        }
    }
    private LinearLayout createUi(Context context) {
        if (context == null)
            return null;
        LinearLayout ui = new LinearLayout(context);
        ui.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ui.setOrientation(LinearLayout.VERTICAL);
        ui.setGravity(Gravity.CENTER);
        // Half-transparent black in ARGB, dimming the screen beneath the overlay.
        ui.setBackgroundColor(0x80000000);
        // An empty click listener makes the overlay clickable, so taps are consumed instead of
        // reaching the views under it.
        ui.setOnClickListener(v -> {
            //Do nothing here
        });
        TextView txt = new TextView(context);
        LinearLayout.LayoutParams txtLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                SScreen.dp2Px(80));
        txtLp.topMargin = SScreen.dp2Px(20);
        txtLp.leftMargin = SScreen.dp2Px(40);
        txtLp.rightMargin = SScreen.dp2Px(40);
        txt.setLayoutParams(txtLp);
        txt.setPadding(SScreen.dp2Px(10), SScreen.dp2Px(10), SScreen.dp2Px(10), SScreen.dp2Px(10));
        txt.setMaxLines(3);
        txt.setGravity(Gravity.CENTER);
        txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        txt.setTextColor(ContextCompat.getColor(context, R.color.colorInitDataText));
        txt.setText(context.getString(R.string.slib_preparing_data));
        txt.setBackgroundResource(R.drawable.xml_init_data_bg);
        SAnimColorBar bar = new SAnimColorBar(context);
        bar.setColors(ContextCompat.getColor(context, R.color.colorInitDataBarHit),
                ContextCompat.getColor(context, R.color.colorInitDataBarBase));
        LinearLayout.LayoutParams barLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                SScreen.dp2Px(3));
        // Pulls the bar back up over the text box. The box ends 20+80 = 100 dp down, so the bar
        // starts at 100-79 = 21 dp, 1 dp inside the box's top edge, and its 50 dp side margins put
        // it 10 dp inside the box's 40 dp margins.
        barLp.topMargin = SScreen.dp2Px(-79);
        barLp.leftMargin = SScreen.dp2Px(50);
        barLp.rightMargin = SScreen.dp2Px(50);
        bar.setLayoutParams(barLp);
        ui.addView(txt);
        ui.addView(bar);
        return ui;
    }
    private void showUi() {
        ViewGroup vg = null;
        if (mRef != null)
            vg = mRef.get();
        if (vg == null)
            return;
        // Reset so that the run cannot finish before SHOW_UI_MIN_TIME_MS has elapsed from here.
        mTimesUp = false;
        if (mHandler != null) {
            // Drops any timeout still pending from an earlier run before posting a new one.
            mHandler.removeCallbacks(mTimeoutRunnable);
            mHandler = null;
        }
        mHandler = new SHandler();
        mHandler.postDelayed(mTimeoutRunnable, SHOW_UI_MIN_TIME_MS);
        View ui = createUi(vg.getContext());
        if (ui != null) {
            // The tag is how hideUi() finds this overlay again among the decor view's children.
            ui.setTag(TAG);
            vg.addView(ui);
        }
    }
    private void hideUi() {
        ViewGroup vg = null;
        if (mRef != null)
            vg = mRef.get();
        if (vg != null) {
            View ui = vg.findViewWithTag(TAG);
            if (ui != null) {
                vg.removeView(ui);
            }
        }
        mRef = null;
    }
    private void createCheckTask() {
        mCheckTask = new SAsyncTask(new SAsyncTask.Callback() {
            @Override
            public void done() {
                // Without an overlay the minimum-time wait does not apply; showUi() below clears
                // this flag again if the overlay does appear.
                mTimesUp = true;
                if (mCheckTotal >= NEED_TO_SHOW_UI_TOTAL) {
                    showUi();
                }
                mState = State.WORKING;
                Log.i(TAG, "[SYS] INIT.DATA -> CHECK (" + (System.currentTimeMillis()-mBegin) + ")");
                // The work is submitted only from this callback, so it never starts before the
                // check has produced mCheckTotal.
                mWorkTask.submit(mWorkerRunnable);
            }
        });
    }
    private void createWorkTask() {
        mWorkTask = new SAsyncTask(new SAsyncTask.Callback() {
            @Override
            public void done() {
                mWorkDone = true;
                checkFinish();
            }
        });
    }

    private static SInitData sInstance = null;
    /**
     * Creates the single shared instance on the first call.
     */
    public static SInitData getInstance() {
        if (sInstance == null)
            sInstance = new SInitData();
        return sInstance;
    }

    private SInitData() {
    }

    /**
     * Cancels the pending timeout, clears both completion flags, removes any overlay and releases
     * the tasks, leaving the instance ready for a new start(); the stored callbacks are not
     * cleared here.
     */
    public void release() {
        mState = State.IDLE;
        if (mHandler != null) {
            mHandler.removeCallbacks(mTimeoutRunnable);
            mHandler = null;
        }
        mTimesUp = false;
        mWorkDone = false;
        hideUi();
        if (mWorkTask != null)
            mWorkTask.release();
        if (mCheckTask != null) {
            mCheckTask.release();
            mCheckTask = null;
        }
    }

    /**
     * Same as the four-argument start() with no check step, so the total is 0 and no overlay is
     * shown.
     */
    public void start(SActivityBase activity, final WorkCallback workCallback,
                      final DoneCallback doneCallback) {
        start(activity, null, workCallback, doneCallback);
    }

    public void start(SActivityBase activity, final CheckCallback checkCallback,
                      final WorkCallback workCallback, final DoneCallback doneCallback) {
        // A busy run is rejected rather than restarted; DONE and IDLE both let a new start
        // through.
        if (mState == State.CHECKING || mState == State.WORKING) {
            if (doneCallback != null)
                doneCallback.done(ERR_ALREADY_IN_USE);
            return;
        }
        // Taken before release(), so the logged elapsed times count from this point.
        mBegin = System.currentTimeMillis();
        release();
        mState = State.CHECKING;
        if (activity != null) {
            ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
            mRef = new WeakReference<>(root);
        }
        mCheckCallback = checkCallback;
        mWorkCallback = workCallback;
        mDoneCallback = doneCallback;
        // Both tasks must exist before the check is submitted, because the check task's done
        // callback submits to mWorkTask.
        createCheckTask();
        createWorkTask();
        mCheckTask.submit(mCheckerRunnable);
    }
}
