/*
 * A horizontal LinearLayout that builds its two children in code: a wrap-content TextView and a
 * small dot view placed after it. setText styles the text and setRedDot toggles the dot.
 */
package com.velsadex.slib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velsadex.slib.R;
import com.velsadex.slib.utils.SScreen;

/**
 * A text with a small red dot at its top right, hidden until setRedDot(true).
 */
public class SRedDotTextView extends LinearLayout {
    private static final String TAG = "SRedDotTextView";

    private final TextView mTvText;
    private final View mVDot;

    public SRedDotTextView(Context context) {
        this(context, null);
    }

    public SRedDotTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SRedDotTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        mTvText = new TextView(context);
        mTvText.setId(R.id.slib_rdtv_text);
        addView(mTvText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mVDot = new View(context);
        mVDot.setId(R.id.slib_rdtv_dot);
        mVDot.setBackgroundResource(R.drawable.slib_red_dot);
        // GONE rather than INVISIBLE, so the hidden dot and its margin take no space.
        mVDot.setVisibility(GONE);
        // Sizes are converted with the system density: at 2.0 the dot is 16 px square with a 4 px
        // gap.
        int size = SScreen.dp2Px(8);
        LayoutParams lp = new LayoutParams(size, size);
        lp.leftMargin = SScreen.dp2Px(2);
        // Top gravity pins the dot to the upper edge of a taller text.
        lp.gravity = Gravity.TOP;
        addView(mVDot, lp);
    }

    public void setText(String text, int sizeSp, int colorResId) {
        mTvText.setText(text);
        // sizeSp is in sp, so it scales with the user's font size setting; colorResId must be a
        // color resource, not a color value.
        mTvText.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        mTvText.setTextColor(ContextCompat.getColor(getContext(), colorResId));
    }

    public void setRedDot(boolean show) {
        mVDot.setVisibility(show ? VISIBLE : GONE);
    }
}
