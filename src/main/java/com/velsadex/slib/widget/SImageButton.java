/*
 * ImageButton subclass with no behaviour of its own; every call goes straight to ImageButton.
 */
package com.velsadex.slib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class SImageButton extends ImageButton {
    private static final String TAG = "SImageButton";

    /**
     * Matches the framework constructors, for building in code or inflating from XML.
     */
    public SImageButton(Context context) {
        super(context);
    }

    public SImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
