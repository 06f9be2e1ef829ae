/*
 * An ImageView that keeps a boolean side and shows the off or on drawable to match, flipping on
 * each click and telling one listener.
 */
package com.velsadex.slib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.velsadex.slib.R;

/**
 * A two-sided toggle: side A is off, side B is on. A tap flips the side and reports the new one;
 * setToSideA/B change it silently.
 */
public class SImageSwitcher extends ImageView {
    private static final String TAG = "SImageSwitcher";
    private static final boolean DEBUG = false;

    public interface OnSideChangedListener {
        void onSideChanged(boolean sideA);
    }

    /**
     * Starts on side A, so a new switcher shows off.
     */
    private boolean mSideA = true;
    private OnSideChangedListener mListener;

    public SImageSwitcher(Context context) {
        this(context, null);
    }

    public SImageSwitcher(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SImageSwitcher(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        // Setting the image in the constructor replaces any src from the layout XML with the
        // drawable for the current side.
        showSide();
    }

    public void setToSideA() {
        mSideA = true;
        showSide();
    }

    public void setToSideB() {
        mSideA = false;
        showSide();
    }

    public void setOnSideChangedListener(OnSideChangedListener listener) {
        mListener = listener;
    }

    @Override
    public boolean performClick() {
        // The side flips and the listener runs before super.performClick, so a side listener fires
        // ahead of any click listener; it gets true when the switch is now off.
        mSideA = !mSideA;
        log("performClick sideA " + mSideA);
        showSide();
        if (mListener != null) mListener.onSideChanged(mSideA);
        return super.performClick();
    }

    private void showSide() {
        setImageResource(mSideA ? R.drawable.slib_switch_off : R.drawable.slib_switch_on);
    }

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }
}
