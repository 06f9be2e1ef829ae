/*
 * Holds button texts and styles set beforehand; each open then builds a new dialog from the
 * slib_prompt_window layout and fills it. A button click stores its result in mResult and
 * dismisses the dialog. The dismiss listener reports mResult, so a close by back press or outside
 * touch reports the 0 set at open.
 */
package com.velsadex.slib.widget;

import android.app.Activity;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.velsadex.slib.R;

/**
 * A small prompt: icon, message, detail and two buttons. The closing result is 1 for the first
 * button, 2 for the second and 0 for any other way out.
 */
public class SPromptWindow {
    private static final String TAG = "SPromptWindow";
    private static final boolean DEBUG = false;

    private final Activity mActivity;
    private String mFirst;
    private String mSecond;
    private int mFirstStyle;
    private int mSecondStyle;
    private int mResult;
    private OnWindowClosed mOnWindowClosed;

    public interface OnWindowClosed {
        void onClosed(int result);
    }

    public SPromptWindow(Activity activity) {
        mActivity = activity;
    }

    /** A style of 1 shows the button's text in bold. */
    public void setupButtons(String first, int firstStyle, String second, int secondStyle) {
        // Call before open, which reads these fields; a null text hides that button.
        mFirst = first;
        mFirstStyle = firstStyle;
        mSecond = second;
        mSecondStyle = secondStyle;
    }

    public void setOnWindowClosed(OnWindowClosed onWindowClosed) {
        mOnWindowClosed = onWindowClosed;
    }

    public void open(int iconResId, String message, String detail) {
        final AppCompatDialog dialog = new AppCompatDialog(mActivity, R.style.Theme_AppCompat_Light_Dialog);
        dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.slib_prompt_window);
        ImageView ivIcon = dialog.findViewById(R.id.slib_pw_iv_icon);
        // An icon id of 0 hides the icon, and a null detail hides the detail line.
        if (iconResId != 0) ivIcon.setImageResource(iconResId);
        else ivIcon.setVisibility(View.GONE);
        ((TextView) dialog.findViewById(R.id.slib_pw_tv_message)).setText(message);
        TextView tvDetail = dialog.findViewById(R.id.slib_pw_tv_detail);
        if (detail != null) tvDetail.setText(detail);
        else tvDetail.setVisibility(View.GONE);
        setupButton(dialog, R.id.slib_pw_btn_first, mFirst, mFirstStyle, 1);
        setupButton(dialog, R.id.slib_pw_btn_second, mSecond, mSecondStyle, 2);
        // Reset on every open so a reused window does not report the previous press.
        mResult = 0;
        // Fires whichever way the dialog closes, so onClosed is called once per opened dialog.
        dialog.setOnDismissListener(d -> {
            log("closed " + mResult);
            if (mOnWindowClosed != null) mOnWindowClosed.onClosed(mResult);
        });
        dialog.show();
    }

    private void setupButton(final AppCompatDialog dialog, int id, String text, int style, final int result) {
        Button btn = dialog.findViewById(id);
        if (text == null) {
            btn.setVisibility(View.GONE);
            return;
        }
        btn.setText(text);
        // Only style 1 gives bold; any other value shows normal text.
        btn.setTypeface(null, style == 1 ? Typeface.BOLD : Typeface.NORMAL);
        btn.setOnClickListener(v -> {
            // Set before dismiss so the dismiss listener reads this button's number.
            mResult = result;
            dialog.dismiss();
        });
    }

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }
}
