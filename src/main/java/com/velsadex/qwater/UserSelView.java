/*
 * A strip of avatars, the account holder plus up to three children, that slides down to switch the
 * current user. update fills the icons from Configs and the account and reports the current user's
 * icon to the host. show and hide animate the strip and the body view given to setup together,
 * keeping the body one strip height below the strip. Tapping an icon stores the new current user,
 * refreshes icons, handler, notification and widgets, then shows the name and hides the strip once
 * the tip finishes.
 */
package com.velsadex.qwater;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velsadex.slib.info.SUserAcc;
import com.velsadex.slib.utils.SScreen;
import com.velsadex.slib.widget.SOnEffectPlaying;
import com.velsadex.slib.widget.STipTextView;

import java.util.ArrayList;
import java.util.Collection;

public class UserSelView extends LinearLayout {
    private static final String TAG = "UserSelView";
    private static final boolean DEBUG = false;

    private static void log(String msg) {
    }

    /**
     * Hidden means the strip is moved up by this height, and the body sits this far below the
     * strip: strip at -54dp gives body 0, strip at 0 gives body +54dp.
     */
    private static final int HEIGHT_IN_DP = 54;

    public interface EventHandler {
        void onUserChanged(int user);
    }

    private MainActivity mHost;
    private View mViewBody;
    private STipTextView mTtvTip;
    private AnimatorSet mAnimatorSet;
    /**
     * Set at the start of show and hide, not when the animation ends, so repeat calls during an
     * animation return early and isShowing reports the target state.
     */
    private boolean mIsShowing;
    /**
     * Target of the running animation, read by its end listener to snap the strip and body into
     * place.
     */
    private float mTargetY;
    private EventHandler mEventHandler;

    public UserSelView(Context context) {
        this(context, null);
    }

    public UserSelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserSelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public UserSelView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private boolean mLayoutPending;

    private void init() {
        inflate(getContext(), R.layout.lay_user_sel_view, this);

        // During construction the view usually has no width yet, so setup waits for the layout
        // listener, which runs it once and afterwards only checks the flag.
        if (getWidth() > 0) {
            mLayoutPending = false;
            setupViews();
        } else {
            mLayoutPending = true;
        }

        addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            if (mLayoutPending && getWidth() > 0) {
                mLayoutPending = false;
                setupViews();
            }
        });
    }

    private void setupViews() {
        mTtvTip = findViewById(R.id.usl_ttv_name);

        // Icon 0 selects the account holder; icons 1 to 3 select the first, second and third
        // child.
        findViewById(R.id.usl_sib_icon).setOnClickListener(v -> selectUser(0));
        findViewById(R.id.usl_sib_icon1).setOnClickListener(v -> selectUser(1));
        findViewById(R.id.usl_sib_icon2).setOnClickListener(v -> selectUser(2));
        findViewById(R.id.usl_sib_icon3).setOnClickListener(v -> selectUser(3));

        update();
    }

    public void setup(MainActivity host, View viewBody) {
        mHost = host;
        mViewBody = viewBody;
        // Starts hidden: strip one height above, body at zero offset.
        resetTraslation(-SScreen.dpToPx(HEIGHT_IN_DP));
    }

    public void update() {
        // With no children the whole strip is gone; otherwise its visibility follows mIsShowing.
        int count = Configs.getChildNum();
        String url = "";
        int resId = 0;
        if (count > 0) {
            if (mIsShowing) {
                setVisibility(VISIBLE);
            } else {
                setVisibility(INVISIBLE);
            }
            ImageView iv = findViewById(R.id.usl_sib_icon);
            SUserAcc ua = new SUserAcc();
            ua.load();
            url = ua.getAvatarUrl(getContext());
            // With no avatar URL the default image is used, and resId keeps that id for the top
            // button.
            if (url.isEmpty()) {
                resId = R.drawable.img_avatar_def;
                iv.setImageResource(resId);
            } else {
                ua.showAvatarImage(iv);
            }

            iv = findViewById(R.id.usl_sib_icon1);
            // Icon 1 is filled whenever there is a child; icons 2 and 3 appear only when that many
            // children exist, so a fourth child gets no icon.
            iv.setImageResource(Configs.getChildIconResId(Configs.getChildIcon(Configs.getChildUserIndex(0))));

            iv = findViewById(R.id.usl_sib_icon2);
            if (count >= 2) {
                iv.setVisibility(VISIBLE);
                iv.setImageResource(Configs.getChildIconResId(Configs.getChildIcon(Configs.getChildUserIndex(1))));
            } else {
                iv.setVisibility(GONE);
            }

            iv = findViewById(R.id.usl_sib_icon3);
            if (count >= 3) {
                iv.setVisibility(VISIBLE);
                iv.setImageResource(Configs.getChildIconResId(Configs.getChildIcon(Configs.getChildUserIndex(2))));
            } else {
                iv.setVisibility(GONE);
            }
        } else {
            setVisibility(GONE);
        }
        // The top button gets the current child's icon; for the account holder it gets the default
        // id with an empty URL, or 0 with the avatar URL; with no children it gets 0 and an empty
        // URL.
        if (mHost != null) {
            final int curUser = Configs.getCurUser();
            if (curUser != Configs.USER_ME) {
                resId = Configs.getChildIconResId(Configs.getChildIcon(curUser));
            }
            mHost.updateTopButton(resId, url);
        }
    }

    public void release() {
        if (mAnimatorSet != null) {
            // Cancelling runs the end listener, which snaps to the set's target, so the hidden
            // offset is placed after it.
            mAnimatorSet.cancel();
            mAnimatorSet = null;
            resetTraslation(-SScreen.dpToPx(HEIGHT_IN_DP));
        }
        if (mTtvTip != null) {
            mTtvTip.release();
        }
    }

    public void show() {
        if (mIsShowing) {
            return;
        }
        mIsShowing = true;

        final ObjectAnimator aniStrip;

        // Cancelling fires the old set's end listener, which snaps to the old target and may set
        // INVISIBLE, so visibility is set only after it.
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }

        setVisibility(VISIBLE);

        mAnimatorSet = new AnimatorSet();
        Collection<Animator> set = new ArrayList<>();

        aniStrip = new ObjectAnimator();
        aniStrip.setTarget(this);
        aniStrip.setPropertyName("translationY");
        mTargetY = 0f;
        // Starts from where the cancel left the strip, e.g. -54dp after an interrupted hide, and
        // ends at 0.
        aniStrip.setFloatValues(getTranslationY(), mTargetY);
        set.add(aniStrip);

        if (mViewBody != null) {
            ObjectAnimator aniBody = new ObjectAnimator();
            aniBody.setTarget(mViewBody);
            aniBody.setPropertyName("translationY");
            aniBody.setFloatValues(mViewBody.getTranslationY(), mTargetY + SScreen.dpToPx(HEIGHT_IN_DP));
            set.add(aniBody);
        }

        mAnimatorSet.setInterpolator(new DecelerateInterpolator(1.5f));
        // Showing takes 500 ms and hiding 350 ms, with the same deceleration.
        mAnimatorSet.setDuration(500);
        mAnimatorSet.removeAllListeners();
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                setVisibility(VISIBLE);
                resetTraslation(mTargetY);
            }
        });
        mAnimatorSet.playTogether(set);
        mAnimatorSet.start();
    }

    public void hide() {
        if (!mIsShowing) {
            return;
        }

        mIsShowing = false;

        final ObjectAnimator aniStrip;

        if (mAnimatorSet != null) {
            // Cancelling a running show fires its end listener, snapping the strip to 0 and
            // visible, so this slide starts from there.
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }

        mAnimatorSet = new AnimatorSet();
        Collection<Animator> set = new ArrayList<>();

        aniStrip = new ObjectAnimator();
        aniStrip.setTarget(this);
        aniStrip.setPropertyName("translationY");
        mTargetY = -SScreen.dpToPx(HEIGHT_IN_DP);
        aniStrip.setFloatValues(getTranslationY(), mTargetY);
        set.add(aniStrip);

        if (mViewBody != null) {
            ObjectAnimator aniBody = new ObjectAnimator();
            aniBody.setTarget(mViewBody);
            aniBody.setPropertyName("translationY");
            // Body target is -54dp + 54dp = 0, its resting place.
            aniBody.setFloatValues(mViewBody.getTranslationY(), mTargetY + SScreen.dpToPx(HEIGHT_IN_DP));
            set.add(aniBody);
        }

        mAnimatorSet.setInterpolator(new DecelerateInterpolator(1.5f));
        mAnimatorSet.setDuration(350);
        mAnimatorSet.removeAllListeners();
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                setVisibility(INVISIBLE);
                resetTraslation(mTargetY);
            }
        });
        mAnimatorSet.playTogether(set);
        mAnimatorSet.start();
    }

    private void resetTraslation(float by) {
        setTranslationY(by);
        if (mViewBody != null) {
            mViewBody.setTranslationY(by + SScreen.dpToPx(HEIGHT_IN_DP));
        }
    }

    public boolean isShowing() {
        return mIsShowing;
    }

    /**
     * mHost serves as the Context for the notification and widget refresh, so setup must have run
     * before any tap.
     */
    private void selectUser(int index) {
        int userIndex;
        if (index == 0) {
            userIndex = Configs.USER_ME;
        } else {
            // index - 1 maps the icon position to the child order Configs uses.
            userIndex = Configs.getChildUserIndex(index - 1);
        }
        Configs.setCurUser(userIndex);
        update();

        // The handler runs after Configs and the icons are updated, so it sees the new current
        // user.
        if (mEventHandler != null) mEventHandler.onUserChanged(userIndex);

        DataController.updateServiceNotification(mHost);
        DataController.updateWidgets(mHost);

        showName();
    }

    private void showName() {
        int curUser = Configs.getCurUser();
        final String name;
        if (curUser == Configs.USER_ME) {
            SUserAcc ua = new SUserAcc();
            ua.load();
            name = ua.getUname();
        } else {
            name = Configs.getChildName(curUser);
        }

        // An empty name skips the tip and hides the strip at once; otherwise the strip hides when
        // the tip effect finishes.
        if (name.isEmpty()) {
            hide();
        } else {
            mTtvTip.setText(name);
            mTtvTip.setOnEffectFinished(new SOnEffectPlaying() {
                @Override
                public void finished() {
                    UserSelView.this.hide();
                }
            });
            mTtvTip.show(1, 0);
        }
    }

    public void setEventHandler(EventHandler handler) {
        mEventHandler = handler;
    }
}
