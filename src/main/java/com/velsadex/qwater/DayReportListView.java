/*
 * Lists Record entries through SListView, one row per Record wrapped in ItemData, showing each
 * record's clock time formatted by STimestamp and its amount followed by the ml text.
 */
package com.velsadex.qwater;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velsadex.slib.calendar.STimestamp;
import com.velsadex.slib.list.SListView;

public class DayReportListView extends SListView {
    private static final String TAG = "DayReportListView";
    private static final boolean DEBUG = false;

    public static class ItemData {
        final Record rcd;

        ItemData(Record rcd) {
            this.rcd = rcd;
        }

        Record getRecord() {
            return rcd;
        }
    }

    public DayReportListView(@NonNull Context context) {
        this(context, null);
    }

    public DayReportListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DayReportListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        log("init");
        setDefaultItemType(R.layout.item_day_report);
    }

    @Override
    protected int selectMax() {
        // Reports a selection maximum of 0 to the base list.
        return 0;
    }

    @Override
    protected void itemViewOnUpdate(View view, Item item, String operation) {
        log("itemViewOnUpdate");

        ItemData data = getData(item);
        Record rcd = null;
        if (data != null) {
            rcd = data.getRecord();
        }

        if (view != null) {
            // Rows without a Record are left as they are, and nothing is cleared.
            if (rcd != null) {
                TextView tvTime = view.findViewById(R.id.item_tv_time);
                tvTime.setText(STimestamp.getClockString(rcd.clock));
                TextView tvMl = view.findViewById(R.id.item_tv_ml);
                // The amount is followed directly by the ml string resource, so ml 250 shows as
                // 250 then that text with no separator added.
                tvMl.setText(rcd.ml + view.getContext().getString(R.string.ml));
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
