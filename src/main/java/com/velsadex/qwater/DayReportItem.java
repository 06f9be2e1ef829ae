/*
 * Binds one row of a day report list: setupView fills the row's time and millilitre texts from
 * clock and ml, and turns a long press into onRemoveClick on the registered EventHandler.
 * getLayoutResMap gives the list the layout for the single view type that each item sets in its
 * constructor.
 */
package com.velsadex.qwater;

import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velsadex.slib.utils.SDateTime;
import com.velsadex.slib.widget.listview.SListViewItem;

class DayReportItem extends SListViewItem {
    private static final boolean DEBUG = false;
    private static final String TAG = "DayReportItem";

    private static final int ITEM_TYPE_NORMAL = 1;

    /**
     * Receives the request to remove this row on a long press; the item passes itself so the
     * handler knows which record was pressed.
     */
    interface EventHandler {
        void onRemoveClick(@NonNull DayReportItem item);
    }

    int id;
    int depoch;
    int clock;
    int ml;
    int createdAt;

    private EventHandler mEventHandler;

    DayReportItem() {
        super();

        ViewType = ITEM_TYPE_NORMAL;
    }

    static SparseIntArray getLayoutResMap() {
        SparseIntArray map = new SparseIntArray();
        map.put(ITEM_TYPE_NORMAL, R.layout.item_day_report);
        return map;
    }

    void setEventHandler(@Nullable EventHandler handler) {
        mEventHandler = handler;
    }

    @Override
    protected void setupView(@Nullable View v) {
        if (v == null)
            return;

        // Returning true consumes the long press even when no handler is set, so no regular click
        // follows it.
        v.setOnLongClickListener(v1 -> {
            if (mEventHandler != null)
                mEventHandler.onRemoveClick(DayReportItem.this);
            return true;
        });

        TextView tvTime = v.findViewById(R.id.item_tv_time);
        tvTime.setText(SDateTime.getClockString(v.getContext(), clock));

        TextView tvMl = v.findViewById(R.id.item_tv_ml);
        tvMl.setText(ml + v.getContext().getString(R.string.ml));
    }

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }
}
