/*
 * NumberPicker subclass with no behaviour of its own; every call goes straight to NumberPicker.
 */
package com.velsadex.slib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

public class SNumberPicker extends NumberPicker {
    private static final String TAG = "SNumberPicker";

    /**
     * Matches the framework constructors, for building in code or inflating from XML.
     */
    public SNumberPicker(Context context) {
        super(context);
    }

    public SNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SNumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
