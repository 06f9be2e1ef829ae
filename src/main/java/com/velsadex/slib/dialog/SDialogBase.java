package com.velsadex.slib.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.DialogFragment;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;

/**
 * A DialogFragment whose dialog is built from layoutResId() and set up by setupViews(). The
 * fragment's own onDismiss(DialogInterface) reports every dismissal to onDismiss(SDialogBase).
 */
public abstract class SDialogBase extends DialogFragment {
    private static final String TAG = "SDialogBase";
    private static final boolean DEBUG = false;

    public interface OnShowDialogListener {
        SDialogBase newInstance();
        void onShowDialog(SDialogBase dialog);
        String tag();
    }

    protected abstract int layoutResId();

    protected abstract void setupViews(Dialog dialog);

    /** The window's gravity; 0 centres it. */
    protected int windowAt() {
        return 0;
    }

    /** The dialog's theme; 0 takes the plain AppCompat dialog theme. */
    protected int styleResId() {
        return 0;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilt by the system (rotation, a restored process), the dialog has lost what its
        // opener handed it in onShowDialog, so it closes instead of showing.
        if (savedInstanceState != null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        int style = styleResId();
        AppCompatDialog dialog = new AppCompatDialog(requireContext(),
                style != 0 ? style : R.style.Theme_AppCompat_Light_Dialog);
        dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutResId());
        int at = windowAt();
        dialog.getWindow().setGravity(at == 0 ? Gravity.CENTER : at);
        setupViews(dialog);
        return dialog;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        onDismiss(this);
    }

    public void onDismiss(SDialogBase dialog) {
        log("onDismiss " + getTag());
    }

    /** Makes the window as wide as the screen less marginPx on each side. */
    protected void setWindowWidth(Dialog dialog, int marginPx) {
        int width = dialog.getContext().getResources().getDisplayMetrics().widthPixels;
        dialog.getWindow().setLayout(width - 2 * marginPx, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static void showDialog(SActivityBase activity, OnShowDialogListener l) {
        SDialogBase dialog = l.newInstance();
        l.onShowDialog(dialog);
        dialog.show(activity.getSupportFragmentManager(), l.tag());
    }

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }
}
