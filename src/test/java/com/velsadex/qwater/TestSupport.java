package com.velsadex.qwater;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Shared test steps: a fresh DataController per test, starting the main screen, waiting. */
final class TestSupport {
    private TestSupport() {
    }

    /**
     * The singleton outlives Robolectric's per-test application; drop it so each test has its own
     * database. First waits until the periodic notify work's first run (a background reminder
     * check, once per JVM) is over, so it cannot touch the test's data.
     */
    static void resetDataController() {
        waitFor(() -> {
            WorkInfo w = notifyWork();
            return w.getState() == WorkInfo.State.ENQUEUED && w.getNextScheduleTimeMillis() > System.currentTimeMillis() + 60_000;
        });
        try {
            Field f = DataController.class.getDeclaredField("sDataController");
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The unique periodic work that Application enqueues. */
    static WorkInfo notifyWork() {
        try {
            return WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfosForUniqueWork("notifyWork10000").get().get(0);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static ActivityController<MainActivity> startMain() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return c;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the clock run (animations, delayed posts) for ms milliseconds. */
    static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    /** Waits (real time, for threads such as HTTP calls) until cond holds, idling the main looper. */
    static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 30_000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    /** The Dialog of the dialog fragment shown under tag, or null when none is. */
    static Dialog dialog(FragmentActivity a, String tag) {
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
        return f == null ? null : f.getDialog();
    }

    /** Taps row, sets the number picker dialog it opens to value and taps OK. */
    static void pickNumber(FragmentActivity a, int row, int value) {
        a.findViewById(row).performClick();
        idle();
        Dialog d = dialog(a, "SNumberPickerDlg");
        ((NumberPicker) ((ViewGroup) d.findViewById(com.velsadex.slib.R.id.slib_npd_lay_pickers)).getChildAt(0)).setValue(value);
        d.findViewById(com.velsadex.slib.R.id.slib_npd_btn_ok).performClick();
        idle();
    }

    /**
     * Taps the i-th item of the main screen's nav bar and lets the pager's slide settle: it moves
     * on drawn frames, so the clock runs in 16 ms steps, each drawing the window.
     */
    static void openTab(Activity a, int i) {
        ((ViewGroup) a.findViewById(com.velsadex.slib.R.id.slib_avt_lay_nav)).getChildAt(i).performClick();
        View root = a.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int step = 0; step < 40; step++) {
            advance(16);
            root.draw(canvas);
        }
    }
}
