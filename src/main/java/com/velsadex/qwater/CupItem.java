/*
 * Shows one cup icon as a list row built on SListViewItem, whose single view type,
 * ITEM_TYPE_NORMAL, getLayoutResMap maps to R.layout.item_cup. setupView draws the icon and its
 * selection marker, and forwards taps to the EventHandler given to setEventHandler. An iconId
 * below 0 renders an empty row that takes no clicks.
 */
package com.velsadex.qwater;

import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import com.velsadex.slib.widget.listview.SListViewItem;

class CupItem extends SListViewItem {
    private static final boolean DEBUG = false;
    private static final String TAG = "CupItem";

    private static final int ITEM_TYPE_NORMAL = 1;
    /**
     * A negative icon id that marks an empty slot; Configs.getPadIcon returns it for pad 3 when
     * nothing is stored.
     */
    static final int ICON_EMPTY = -1;

    int iconId;
    private boolean selected;

    private EventHandler mEventHandler;

    interface EventHandler {
        void onClick(CupItem self);
    }

    CupItem(int iconId) {
        this.ViewType = ITEM_TYPE_NORMAL;
        this.iconId = iconId;
        this.selected = false;
    }

    static SparseIntArray getLayoutResMap() {
        SparseIntArray layResMap = new SparseIntArray();
        layResMap.put(ITEM_TYPE_NORMAL, R.layout.item_cup);
        return layResMap;
    }

    @Override
    protected void setupView(View itemView) {
        if (itemView == null) return;
        View vSel = itemView.findViewById(R.id.item_v_sel);
        ImageView iv = itemView.findViewById(R.id.item_iv_cup);
        if (iconId < 0) {
            vSel.setVisibility(View.INVISIBLE);
            iv.setImageResource(0);
            iv.setBackgroundResource(0);

            // Clearing the listener stops an empty row from calling the handler, even if the view
            // still carried one from an earlier setupView call.
            itemView.setOnClickListener(null);
        } else {
            if (selected) vSel.setVisibility(View.VISIBLE);
            else vSel.setVisibility(View.INVISIBLE);

            iv.setImageResource(Cup.getDrawableRes(iconId));
            iv.setBackgroundResource(Cup.getBgDrawableRes(iconId));

            // The handler is looked up when the row is tapped, not when it is bound, so
            // setEventHandler can still take effect after setupView.
            itemView.setOnClickListener(v -> {
                if (mEventHandler != null) mEventHandler.onClick(CupItem.this);
            });
        }
    }

    /**
     * Only stores the flag; the marker changes the next time setupView runs.
     */
    void setSelected(boolean selected) {
        this.selected = selected;
    }

    void setEventHandler(EventHandler handler) {
        mEventHandler = handler;
    }

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }
}
