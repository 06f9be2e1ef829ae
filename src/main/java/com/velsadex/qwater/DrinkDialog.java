/*
 * Shows a cup's icon and amount and, on a tap, plays a chained drink animation that records the
 * drink through the listener and switches the dialog to its result layout. The tap sets mDrinking,
 * and scaleOut, rollback, numberScale and numberBack each start the next step from their end
 * listener. All of these steps share mAnimatorSet, which each step cancels and replaces, and
 * numberBack clears mDrinking at the end. numberScale swaps the layouts and calls updateDrinkDone,
 * which asks onDrinkDone whether the goal is met and picks the result image and phrase. On
 * dismissal the listener gets mCauseOfDismiss, set by the edit or tips controls before dismiss(),
 * together with the dialog's cup.
 */
package com.velsadex.qwater;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.dialog.SDialogBase;
import com.velsadex.slib.utils.SDateTime;
import com.velsadex.slib.utils.SScreen;

import java.util.ArrayList;
import java.util.Collection;

public class DrinkDialog extends SDialogBase {
    private static final boolean DEBUG = false;
    private static final String TAG = "DrinkDialog";

    /**
     * Number of tip strings rotated by updateDrinkDone; it must match the cases in its switch.
     */
    private static final int TIP_TOTAL = 6;

    /**
     * Causes passed to OnEventListener.onDismiss: a plain close, the edit control, or the tips
     * control.
     */
    public static final int CAUSE_CLOSE = 0;
    public static final int CAUSE_TO_EDIT = 1;
    public static final int CAUSE_TO_TIPS = 2;

    public interface OnEventListener {
        /**
         * Called once per drink animation, after the layout switch; returning true shows the goal
         * image and the done phrase instead of the ongoing one.
         */
        boolean onDrinkDone(@NonNull Cup cup);
        void onDismiss(int cause, @NonNull Cup cup);
    }

    /**
     * Reset to CAUSE_CLOSE in setupViews and set just before dismiss() by the edit and tips
     * controls, so any other way of closing reports CAUSE_CLOSE.
     */
    private int mCauseOfDismiss = CAUSE_CLOSE;
    private Cup mCup;
    /**
     * Guards the drink tap: it stays true from the tap until numberBack's animation ends, so taps
     * during the sequence are ignored.
     */
    private boolean mDrinking = false;
    /**
     * Holds the one running step of the animation chain; each step cancels it before starting its
     * own, and each end listener sets it back to null.
     */
    private AnimatorSet mAnimatorSet;
    private OnEventListener mOnEventListener;

    /**
     * Fills the dialog's own Cup through copyTo instead of storing the caller's reference; with a
     * null cup the dialog keeps its fresh or previous Cup.
     */
    private void setCup(@Nullable Cup cup) {
        if (mCup == null)
            mCup = new Cup();
        if (cup != null)
            cup.copyTo(mCup);
    }

    private void setOnEventListener(@Nullable OnEventListener onEventListener) {
        mOnEventListener = onEventListener;
    }

    @Override
    protected int windowAt() {
        return 0;
    }

    @Override
    protected int layoutResId() {
        return R.layout.dialog_drink;
    }

    @Override
    protected int styleResId() {
        return R.style.DrinkDialog;
    }

    @Override
    protected void setupViews(@NonNull final Dialog dialog) {
        mCauseOfDismiss = CAUSE_CLOSE;
        setWindowWidth(dialog, SScreen.dp2Px(30.0F));

        ImageView ivIcon = dialog.findViewById(R.id.drk_dlg_iv_icon);

        // Ensures a Cup exists for the reads below when setCup has not filled one.
        if (mCup == null)
            mCup = new Cup();

        int iconResId = mCup.getDrawableRes();
        // A resource id of 0 is not a valid drawable, so in that case the layout's own image is
        // kept.
        if (iconResId != 0)
            ivIcon.setImageResource(iconResId);

        TextView tvAmount = dialog.findViewById(R.id.drk_dlg_tv_amount);
        tvAmount.setText(mCup.getMl() + dialog.getContext().getString(R.string.ml));

        dialog.findViewById(R.id.drk_dlg_lay_top1).setOnClickListener(v -> {
            if (!mDrinking) {
                mDrinking = true;
                playDrinkEffect(dialog);
            }
        });
        dialog.findViewById(R.id.drk_dlg_tv_edit).setOnClickListener(v -> {
            mCauseOfDismiss = CAUSE_TO_EDIT;
            dismiss();
        });
        // The top area of the result layout closes the dialog with CAUSE_CLOSE.
        dialog.findViewById(R.id.drk_dlg_lay_top2).setOnClickListener(v -> dismiss());
        dialog.findViewById(R.id.drk_dlg_lay_bottom2).setOnClickListener(v -> {
            mCauseOfDismiss = CAUSE_TO_TIPS;
            dismiss();
        });
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops whichever animation step is running when the dialog pauses and drops the
        // reference.
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }
    }

    @Override
    public void onDismiss(SDialogBase dialog) {
        super.onDismiss(dialog);

        // Reports the cause chosen by the last control before dismissal, together with the
        // dialog's Cup.
        if (mOnEventListener != null)
            mOnEventListener.onDismiss(mCauseOfDismiss, mCup);
    }

    private void playDrinkEffect(@NonNull final Dialog dialog) {
        scaleOut(dialog);
    }

    /**
     * First step: hides the amount and prompt texts and, over 500 ms, moves the icon right by 40
     * dp while doubling its scale; its end listener calls rollback.
     */
    private void scaleOut(@NonNull final Dialog dialog) {
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }

        final View icon = dialog.findViewById(R.id.drk_dlg_iv_icon);
        final View amount = dialog.findViewById(R.id.drk_dlg_tv_amount);
        final View clickToDrink = dialog.findViewById(R.id.drk_dlg_tv_click_drink);
        amount.setVisibility(View.INVISIBLE);
        clickToDrink.setVisibility(View.INVISIBLE);

        mAnimatorSet = new AnimatorSet();
        Collection<Animator> animatorList = new ArrayList<>();

        ObjectAnimator obj = new ObjectAnimator();
        obj.setTarget(icon);
        obj.setPropertyName("translationX");
        obj.setFloatValues(0, SScreen.dpToPx(40.0F));
        animatorList.add(obj);

        obj = new ObjectAnimator();
        obj.setTarget(icon);
        obj.setPropertyName("scaleX");
        obj.setFloatValues(1, 2);
        animatorList.add(obj);

        obj = new ObjectAnimator();
        obj.setTarget(icon);
        obj.setPropertyName("scaleY");
        obj.setFloatValues(1, 2);
        animatorList.add(obj);

        // The decelerate interpolator moves the icon quickly at first and eases it into its final
        // position.
        mAnimatorSet.setInterpolator(new DecelerateInterpolator(1.5F));
        mAnimatorSet.setDuration(500);
        mAnimatorSet.removeAllListeners();
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mAnimatorSet = null;
                rollback(dialog);
            }
        });
        mAnimatorSet.playTogether(animatorList);
        mAnimatorSet.start();
    }

    /**
     * Second step, 300 ms: fades the icon to half alpha and returns its scale from 2 to 1, leaving
     * the 40 dp shift in place; its end calls numberScale.
     */
    private void rollback(@NonNull final Dialog dialog) {
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }

        final View icon = dialog.findViewById(R.id.drk_dlg_iv_icon);

        mAnimatorSet = new AnimatorSet();
        Collection<Animator> animatorList = new ArrayList<>();
        ObjectAnimator obj = new ObjectAnimator();
        obj.setTarget(icon);
        obj.setPropertyName("alpha");
        obj.setFloatValues(1, 0.5F);
        animatorList.add(obj);


        obj = new ObjectAnimator();
        obj.setTarget(icon);
        obj.setPropertyName("scaleX");
        obj.setFloatValues(2, 1);
        animatorList.add(obj);

        obj = new ObjectAnimator();
        obj.setTarget(icon);
        obj.setPropertyName("scaleY");
        obj.setFloatValues(2, 1);
        animatorList.add(obj);

        mAnimatorSet.setInterpolator(new DecelerateInterpolator(1.5F));
        mAnimatorSet.setDuration(300);
        mAnimatorSet.removeAllListeners();
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mAnimatorSet = null;
                numberScale(dialog);
            }
        });
        mAnimatorSet.playTogether(animatorList);
        mAnimatorSet.start();
    }

    /**
     * Third step: swaps the first layout areas for the result areas, records the drink through
     * updateDrinkDone, then grows the phrase text to 1.2 times over 300 ms before numberBack runs.
     */
    private void numberScale(@NonNull final Dialog dialog) {
        dialog.findViewById(R.id.drk_dlg_tv_amount).setVisibility(View.VISIBLE);
        dialog.findViewById(R.id.drk_dlg_tv_click_drink).setVisibility(View.VISIBLE);
        dialog.findViewById(R.id.drk_dlg_lay_top1).setVisibility(View.GONE);
        dialog.findViewById(R.id.drk_dlg_lay_bottom1).setVisibility(View.GONE);
        dialog.findViewById(R.id.drk_dlg_lay_top2).setVisibility(View.VISIBLE);
        dialog.findViewById(R.id.drk_dlg_lay_bottom2).setVisibility(View.VISIBLE);
        // Runs before the phrase animation so that the phrase text it sets is the one being
        // scaled.
        updateDrinkDone(dialog);

        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }

        final View phrase = dialog.findViewById(R.id.drk_dlg_tv_phrase);

        mAnimatorSet = new AnimatorSet();
        Collection<Animator> animatorList = new ArrayList<>();

        ObjectAnimator obj = new ObjectAnimator();
        obj.setTarget(phrase);
        obj.setPropertyName("scaleX");
        obj.setFloatValues(1, 1.2F);
        animatorList.add(obj);

        obj = new ObjectAnimator();
        obj.setTarget(phrase);
        obj.setPropertyName("scaleY");
        obj.setFloatValues(1, 1.2F);
        animatorList.add(obj);

        mAnimatorSet.setInterpolator(new AccelerateInterpolator(1.5F));
        mAnimatorSet.setDuration(300);
        mAnimatorSet.removeAllListeners();
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mAnimatorSet = null;
                numberBack(dialog);
            }
        });
        mAnimatorSet.playTogether(animatorList);
        mAnimatorSet.start();
    }

    /**
     * Last step: shrinks the phrase back to normal size over 300 ms, then clears mDrinking.
     */
    private void numberBack(@NonNull final Dialog dialog) {
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }

        final View phrase = dialog.findViewById(R.id.drk_dlg_tv_phrase);

        mAnimatorSet = new AnimatorSet();
        Collection<Animator> animatorList = new ArrayList<>();

        ObjectAnimator obj = new ObjectAnimator();
        obj.setTarget(phrase);
        obj.setPropertyName("scaleX");
        obj.setFloatValues(1.2F, 1);
        animatorList.add(obj);

        obj = new ObjectAnimator();
        obj.setTarget(phrase);
        obj.setPropertyName("scaleY");
        obj.setFloatValues(1.2F, 1);
        animatorList.add(obj);

        mAnimatorSet.setInterpolator(new DecelerateInterpolator(1.5F));
        mAnimatorSet.setDuration(300);
        mAnimatorSet.removeAllListeners();
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mAnimatorSet = null;
                mDrinking = false;
            }
        });
        mAnimatorSet.playTogether(animatorList);
        mAnimatorSet.start();
    }

    private void updateDrinkDone(@Nullable final Dialog dialog) {
        if (dialog == null)
            return;

        TextView tvTip = dialog.findViewById(R.id.drk_dlg_tv_tip);

        // pick one of the tips by the current time
        int currentTip = SDateTime.getEpochTime() % TIP_TOTAL;
        int tipResId;
        // Example: an epoch value of 1000 gives 1000 % 6 = 4, which selects tip5; a remainder of
        // 0, or any value outside 1 to 5, falls through to tip1.
        switch (currentTip) {
            case 1:
                tipResId = R.string.tip2;
                break;
            case 2:
                tipResId = R.string.tip3;
                break;
            case 3:
                tipResId = R.string.tip4;
                break;
            case 4:
                tipResId = R.string.tip5;
                break;
            case 5:
                tipResId = R.string.tip6;
                break;
            case 0:
            default:
                tipResId = R.string.tip1;
        }

        tvTip.setText(dialog.getContext().getString(R.string.tip) + ": " + dialog.getContext().getString(tipResId));

        // Without a listener the drink is not reported, and the result image and phrase keep their
        // layout defaults.
        if (mOnEventListener != null) {
            boolean goalDone = mOnEventListener.onDrinkDone(mCup);

            ImageView ivResult = dialog.findViewById(R.id.drk_dlg_iv_result);
            TextView tvPhrase = dialog.findViewById(R.id.drk_dlg_tv_phrase);
            if (goalDone) {
                ivResult.setImageResource(R.drawable.img_goal_big);
                tvPhrase.setText(dialog.getContext().getString(R.string.tip_done));
            } else {
                ivResult.setImageResource(R.drawable.img_water_drop_big);
                String temp = dialog.getContext().getString(R.string.tip_on_going);
                // The ongoing phrase holds an X placeholder that becomes the signed amount, for
                // example +250 for a 250 ml cup.
                temp = temp.replace("X", "+" + mCup.getMl());
                tvPhrase.setText(temp);
            }
        }
    }

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }

    /**
     * Passes the cup and listener to the new dialog in onShowDialog, and uses TAG as the dialog
     * tag.
     */
    public static void showDialog(final SActivityBase context,
                                  final Cup cup, final OnEventListener listener) {
        showDialog(context, new OnShowDialogListener() {
            @Override
            public SDialogBase newInstance() {
                return new DrinkDialog();
            }

            @Override
            public void onShowDialog(SDialogBase dialog) {
                ((DrinkDialog) dialog).setCup(cup);
                ((DrinkDialog) dialog).setOnEventListener(listener);
            }

            @Override
            public String tag() {
                return TAG;
            }
        });
    }
}
