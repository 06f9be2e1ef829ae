/*
 * Shows a grid of cup icons built on SListView, with each item carrying an ItemData that holds a
 * cup icon id. An id below zero marks an empty slot: selectable refuses it and itemViewOnUpdate
 * clears its picture. Items with a real id show the drawable and background that Cup picks for
 * that id, plus a selection marker when selected.
 */
package com.velsadex.qwater;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velsadex.slib.list.SListView;

public class CupGridView extends SListView {
    private static final String TAG = "CupGridView";
    private static final boolean DEBUG = false;

    public static class ItemData {
        /**
         * Negative means no cup; the no-argument constructor uses -1.
         */
        final int iconId;

        public ItemData() {
            this.iconId = -1;
        }

        public ItemData(int iconId) {
            this.iconId = iconId;
        }
    }

    public CupGridView(@NonNull Context context) {
        this(context, null);
    }

    public CupGridView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CupGridView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        log("init");
        setDefaultItemType(R.layout.item_cup);
    }

    @Override
    protected int gridNum() {
        // Returned to SListView as its grid number, fixed at 4.
        return 4;
    }

    @Override
    protected boolean selectable(int type, Item item) {
        ItemData data = getData(item);
        // An item with no ItemData or with a negative iconId, such as the -1 from new ItemData(),
        // cannot be selected.
        if (data == null || data.iconId < 0) {
            log("selectable false");
            return false;
        }
        return true;
    }

    @Override
    protected void itemViewOnUpdate(View view, Item item, String operation) {
        log("itemViewOnUpdate");
        ItemData data = getData(item);
        int iconId = -1;
        if (data != null) {
            iconId = data.iconId;
        }
        boolean isSelected = false;
        if (item != null) {
            isSelected = item.isSelected();
        }

        if (view != null) {
            View vSel = view.findViewById(R.id.item_v_sel);
            ImageView ivCup = view.findViewById(R.id.item_iv_cup);

            // Each branch sets the marker visibility, the image and the background, so a view that
            // last showed a cup is fully cleared when it shows an empty slot. Resource 0 removes
            // the drawable, and INVISIBLE keeps the marker's space in the layout.
            if (iconId < 0) {
                vSel.setVisibility(INVISIBLE);
                ivCup.setImageResource(0);
                ivCup.setBackgroundResource(0);
            } else {
                if (isSelected) {
                    vSel.setVisibility(VISIBLE);
                } else {
                    vSel.setVisibility(INVISIBLE);
                }
                ivCup.setImageResource(Cup.getDrawableRes(iconId));
                ivCup.setBackgroundResource(Cup.getBgDrawableRes(iconId));
            }
        }
    }

    @Nullable
    static ItemData getData(@Nullable Item item) {
        if (item == null) return null;
        return item.getData(ItemData.class);
    }

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }
}
