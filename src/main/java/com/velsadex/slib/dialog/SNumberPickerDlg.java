/*
 * showDialog builds this dialog and hands the list of Info objects to the new fragment before it
 * is shown. setupViews then creates one equally wide SNumberPicker per Info, labelled through that
 * Info's listener's getDisplayValue. The title and the first message come from the first Info
 * only, and a change on any picker replaces the message with its own listener's text. OK reports
 * each picker's final value, with its index, to that Info's listener and then dismisses.
 */
package com.velsadex.slib.dialog;

import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.utils.SScreen;
import com.velsadex.slib.widget.SNumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * One number picker per Info under a title and a message. OK hands each picker's value to its
 * listener; cancel closes without a change.
 */
public class SNumberPickerDlg extends SDialogBase {
    private static final String TAG = "SNumberPickerDlg";
    private static final boolean DEBUG = false;

    /**
     * showDialog replaces this with the caller's list, not a copy, before the dialog is shown.
     */
    private List<Info> mInfos = new ArrayList<>();

    public static class Info {
        public String title;
        public int minValue;
        public int maxValue;
        public int value;
        public OnEventListener listener;
    }

    public interface OnEventListener {
        void onValueChanged(SNumberPickerDlg dlg, int numberIndex, int value);
        String getDisplayValue(int value);
        String getMessage(int value);
    }

    @Override
    protected int layoutResId() {
        return R.layout.slib_dialog_number_picker;
    }

    @Override
    protected void setupViews(Dialog dialog) {
        setWindowWidth(dialog, SScreen.dp2Px(30.0F));
        TextView tvTitle = dialog.findViewById(R.id.slib_npd_tv_title);
        TextView tvMessage = dialog.findViewById(R.id.slib_npd_tv_message);
        LinearLayout layPickers = dialog.findViewById(R.id.slib_npd_lay_pickers);
        final List<SNumberPicker> pickers = new ArrayList<>();
        for (final Info info : mInfos) {
            SNumberPicker picker = new SNumberPicker(dialog.getContext(), null);
            picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            picker.setMinValue(info.minValue);
            picker.setMaxValue(info.maxValue);
            // One label per value in the inclusive range: minValue 5 and maxValue 9 give five
            // labels, for 5 through 9.
            String[] values = new String[info.maxValue - info.minValue + 1];
            for (int i = 0; i < values.length; i++)
                values[i] = info.listener.getDisplayValue(info.minValue + i);
            picker.setDisplayedValues(values);
            // Clamps the starting value into the range so that setValue gets a value that has a
            // label: value 12 with range 5 to 9 shows 9.
            picker.setValue(Math.max(info.minValue, Math.min(info.maxValue, info.value)));
            picker.setOnValueChangedListener((p, oldVal, newVal) ->
                    showMessage(tvMessage, info.listener.getMessage(newVal)));
            layPickers.addView(picker, new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            pickers.add(picker);
        }
        if (!mInfos.isEmpty()) {
            tvTitle.setText(mInfos.get(0).title);
            showMessage(tvMessage, mInfos.get(0).listener.getMessage(mInfos.get(0).value));
        }
        dialog.findViewById(R.id.slib_npd_btn_ok).setOnClickListener(v -> {
            // Picker i belongs to mInfos entry i because both were filled in the same loop, so the
            // index passed to onValueChanged is the Info's position in the list.
            for (int i = 0; i < pickers.size(); i++)
                mInfos.get(i).listener.onValueChanged(this, i, pickers.get(i).getValue());
            dismiss();
        });
        // Cancel reports nothing, so listeners see no change.
        dialog.findViewById(R.id.slib_npd_btn_cancel).setOnClickListener(v -> dismiss());
    }

    /**
     * Hides the view for a null message and shows it otherwise, so the dialog's height follows
     * whether there is any text.
     */
    private static void showMessage(TextView tv, String message) {
        tv.setText(message);
        tv.setVisibility(message == null ? View.GONE : View.VISIBLE);
    }

    public static void showDialog(SActivityBase activity, final List<Info> infos) {
        log("showDialog " + infos.size());
        showDialog(activity, new OnShowDialogListener() {
            @Override
            public SDialogBase newInstance() {
                return new SNumberPickerDlg();
            }

            @Override
            public void onShowDialog(SDialogBase dialog) {
                ((SNumberPickerDlg) dialog).mInfos = infos;
            }

            @Override
            public String tag() {
                return TAG;
            }
        });
    }

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }
}
