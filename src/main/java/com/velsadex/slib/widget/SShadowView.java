package com.velsadex.slib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A plain view that takes the height of its target, e.g. a shade drawn behind a list.
 */
public class SShadowView extends View {
    private static final String TAG = "SShadowView";

    public SShadowView(Context context) {
        super(context);
    }

    public SShadowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SShadowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A target not laid out yet hands its height over after its next layout.
     */
    public void setTarget(View target) {
        if (target.getHeight() > 0 && !target.isLayoutRequested()) {
            takeHeight(target.getHeight());
            return;
        }
        target.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                v.removeOnLayoutChangeListener(this);
                post(() -> takeHeight(v.getHeight()));
            }
        });
    }

    private void takeHeight(int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null || lp.height == height) return;
        lp.height = height;
        setLayoutParams(lp);
    }
}
