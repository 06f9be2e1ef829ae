/*
 * Builds one AnimatorSet of alternating alpha animators per show() call and keeps it in
 * mAnimatorSet, so release() can cancel a run that is still going. show() calls release() before
 * anything else, so a second call replaces the first run. The end listener reports to the
 * registered SOnEffectPlaying only when the set runs to its natural end.
 */
package com.velsadex.slib.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A text that show() fades in and out a number of times, then reports finished().
 */
public class STipTextView extends TextView {
    private static final String TAG = "STipTextView";
    private static final boolean DEBUG = false;
    private static final int FADE_MS = 300;

    /**
     * Non-null only between show() and either the set's natural end or release().
     */
    private AnimatorSet mAnimatorSet;
    private SOnEffectPlaying mOnEffectFinished;

    public STipTextView(Context context) {
        super(context);
    }

    public STipTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public STipTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnEffectFinished(SOnEffectPlaying onEffectFinished) {
        mOnEffectFinished = onEffectFinished;
    }

    public void show(int times, int delayMs) {
        log("show " + times + " " + delayMs);
        release();
        // Starts fully transparent so the first fade-in rises from nothing; with times 0 no
        // animator is added and the text stays invisible.
        setAlpha(0f);
        List<Animator> fades = new ArrayList<>();
        for (int i = 0; i < times; i++) {
            // Each pass adds one fade-in and one fade-out of FADE_MS each, so times 3 runs 6 × 300
            // = 1800 ms after the start delay.
            fades.add(ObjectAnimator.ofFloat(this, "alpha", 0f, 1f).setDuration(FADE_MS));
            fades.add(ObjectAnimator.ofFloat(this, "alpha", 1f, 0f).setDuration(FADE_MS));
        }
        final AnimatorSet set = new AnimatorSet();
        set.playSequentially(fades);
        set.setStartDelay(delayMs);
        set.addListener(new AnimatorListenerAdapter() {
            // AnimatorSet still calls onAnimationEnd after a cancel, so this flag keeps a
            // cancelled run from clearing the field or reporting finished(); without it, the old
            // set ending inside a later show() would null the newer set.
            private boolean mCancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mCancelled) return;
                // Cleared on a natural end so a later release() has nothing left to cancel.
                mAnimatorSet = null;
                if (mOnEffectFinished != null) mOnEffectFinished.finished();
            }
        });
        mAnimatorSet = set;
        set.start();
    }

    public void release() {
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }
    }

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }
}
