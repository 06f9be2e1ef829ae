/*
 * Two-page dialog for editing a Cup. Page 0 lists cup icons; picking one stores its id in the
 * dialog's own Cup and moves to page 1, where a number picker sets the capacity. update switches
 * pages by mCurPage, shows either the list or the picker layout, and rebuilds the one shown.
 * showDialog injects the starting cup and the listener, and on dismissal the listener receives the
 * edited Cup, whether it was closed by tapping the title or some other way.
 */
package com.velsadex.qwater;

import android.app.Dialog;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.dialog.SDialogBase;
import com.velsadex.slib.widget.SNumberPicker;
import com.velsadex.slib.widget.listview.SListView;
import com.velsadex.slib.widget.listview.SListViewItem;

import java.util.ArrayList;
import java.util.List;

public class SetCupDialog extends SDialogBase {
    private static final String TAG = "SetCupDialog";
    private static final boolean DEBUG = false;

    private OnEventListener mOnEventListener;

    /**
     * 0 shows the icon list and 1 the capacity picker; update treats any other value as the list
     * page.
     */
    private int mCurPage = 0;
    /**
     * Filled by setCup from the caller's cup. newCupItem and setupPicker read it, so it must be
     * set before the first page is built.
     */
    private Cup mCup;

    public interface OnEventListener {
        void onDismiss(Cup cup);
    }

    @Override
    protected int layoutResId() {
        return R.layout.dialog_set_cup;
    }

    @Override
    protected void setupViews(Dialog dlg) {
        dlg.findViewById(R.id.cup_dlg_lay_title).setOnClickListener(v -> dismiss());

        mCurPage = 0;
        update(dlg);
    }

    @Override
    public void onDismiss(SDialogBase dlg) {
        super.onDismiss(dlg);

        if (mOnEventListener != null) {
            mOnEventListener.onDismiss(mCup);
        }
    }

    /**
     * Rebuilt on each visit to page 0. The display order is the three default icons, the
     * empty-icon item, then the inclusive new-list range, then the inclusive list range.
     */
    private void setupCups(Dialog dlg) {
        List<SListViewItem> cups = new ArrayList<>();
        cups.add(newCupItem(Cup.ICON_ID_DEF_SMALL, dlg));
        cups.add(newCupItem(Cup.ICON_ID_DEF_MIDDLE, dlg));
        cups.add(newCupItem(Cup.ICON_ID_DEF_BIG, dlg));
        cups.add(newCupItem(CupItem.ICON_EMPTY, dlg));
        for (int i = Cup.ICON_ID_NEW_LIST_START; i <= Cup.ICON_ID_NEW_LIST_END; i++) {
            cups.add(newCupItem(i, dlg));
        }
        for (int i = Cup.ICON_ID_LIST_START; i <= Cup.ICON_ID_LIST_END; i++) {
            cups.add(newCupItem(i, dlg));
        }
        SListView slv1 = dlg.findViewById(R.id.cup_dlg_slv1);
        slv1.init(cups, CupItem.getLayoutResMap());
    }

    private CupItem newCupItem(int cupIcon, Dialog dlg) {
        CupItem cup = new CupItem(cupIcon);
        cup.setSelected(mCup.iconId == cupIcon);
        // Choosing an item commits its icon at once and advances mCurPage from 0 to 1, so update
        // swaps to the picker page.
        cup.setEventHandler(item -> {
            mCup.iconId = item.iconId;
            mCurPage++;
            update(dlg);
        });
        return cup;
    }

    private void setupPicker(Dialog dlg) {
        final SNumberPicker snpAmount = dlg.findViewById(R.id.cup_dlg_snp_amount);
        snpAmount.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Clears any earlier displayed array before the range changes, so an array sized for an
        // old range isn't indexed against the new one.
        snpAmount.setDisplayedValues(null);
        snpAmount.setMinValue(10);
        snpAmount.setMaxValue(120);
        // The 111 labels match the picker range 10..120 inclusive; label i belongs to picker value
        // 10 + i.
        String[] amountList = new String[111];
        final String unit = dlg.getContext().getString(R.string.ml);
        for (int i = 0; i < amountList.length; i++) {
            amountList[i] = (Cup.ML_MIN + i * Cup.ML_STEP) + unit;
        }
        snpAmount.setDisplayedValues(amountList);
        // The picker value is the cup's millilitres divided by ML_STEP, and the listener reverses
        // this by multiplying, so both ends use the same step. Integer division drops any
        // remainder below one step.
        snpAmount.setValue(mCup.getMl() / Cup.ML_STEP);
        snpAmount.setOnValueChangedListener((picker, oldVal, newVal) -> mCup.ml = newVal * Cup.ML_STEP);
    }

    private void update(Dialog dlg) {
        String title;
        TextView tvTitle = dlg.findViewById(R.id.cup_dlg_tv_title);
        switch (mCurPage) {
            default:
            case 0:
                title = dlg.getContext().getString(R.string.choose_shape);
                dlg.findViewById(R.id.cup_dlg_slv1).setVisibility(View.VISIBLE);
                dlg.findViewById(R.id.cup_dlg_lay2).setVisibility(View.GONE);
                setupCups(dlg);
                break;
            case 1:
                title = dlg.getContext().getString(R.string.choose_capacity);
                dlg.findViewById(R.id.cup_dlg_slv1).setVisibility(View.GONE);
                dlg.findViewById(R.id.cup_dlg_lay2).setVisibility(View.VISIBLE);
                setupPicker(dlg);
                break;
        }
        tvTitle.setText(title);
    }

    /**
     * A null cup leaves mCup unchanged. Otherwise the given cup is copied into mCup, which is
     * created first if needed.
     */
    private void setCup(Cup cup) {
        if (cup == null) {
            return;
        }

        if (mCup == null) {
            mCup = new Cup();
        }
        cup.copyTo(mCup);
    }

    private void setOnEventListener(OnEventListener onEventListener) {
        mOnEventListener = onEventListener;
    }

    public static void showDialog(SActivityBase activity, Cup cup, OnEventListener onEventListener) {
        showDialog(activity, new OnShowDialogListener() {
            @Override
            public SDialogBase newInstance() {
                return new SetCupDialog();
            }

            @Override
            public void onShowDialog(SDialogBase dialog) {
                SetCupDialog cupDialog = (SetCupDialog) dialog;
                cupDialog.setCup(cup);
                cupDialog.setOnEventListener(onEventListener);
            }

            @Override
            public String tag() {
                return TAG;
            }
        });
    }

    private static void log(String msg) {
    }
}
