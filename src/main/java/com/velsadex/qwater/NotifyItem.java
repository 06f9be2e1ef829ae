/*
 * Models one row in the reminder list. A row is either a normal item showing a reminder time with
 * a remove button, or an "add new" item. Taps on a row are passed to an EventHandler set by the
 * list's owner.
 */
package com.velsadex.qwater;

import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import com.velsadex.slib.utils.SDateTime;
import com.velsadex.slib.widget.listview.SListViewItem;

public class NotifyItem extends SListViewItem {
    private static final boolean DEBUG = false;
    private static final String TAG = "NotifyItem";

    public static final int ITEM_TYPE_NORMAL = 1;
    public static final int ITEM_TYPE_ADD = 2;

    /**
     * Reminder time in minutes since midnight, so 510 means 8:30; -1 means the row has no time
     * yet.
     */
    public int clock = -1;

    private EventHandler mEventHandler;

    /**
     * Any view type other than ITEM_TYPE_ADD becomes a normal row.
     */
    public NotifyItem(int viewType) {
        super();
        switch (viewType) {
            case ITEM_TYPE_ADD:
                ViewType = viewType;
                break;
            default:
                ViewType = ITEM_TYPE_NORMAL;
                break;
        }
    }

    /**
     * The list uses this to choose a layout for each view type.
     */
    public static SparseIntArray getLayoutResMap() {
        SparseIntArray layoutResMap = new SparseIntArray();
        layoutResMap.put(ITEM_TYPE_NORMAL, R.layout.item_notify);
        layoutResMap.put(ITEM_TYPE_ADD, R.layout.item_add_new);
        return layoutResMap;
    }

    @Override
    protected void setupView(View v) {
        if (v == null) return;
        // lay_nti_item is used without a null check, so every layout in the map must contain it.
        View layItem = v.findViewById(R.id.lay_nti_item);
        layItem.setOnClickListener((lv) -> {
            if (mEventHandler != null) mEventHandler.onClick(this);
        });
        TextView tvTime = v.findViewById(R.id.tv_nti_time);
        // The time is shown only for a real reminder, not for clock -1.
        if (tvTime != null && clock >= 0) {
            tvTime.setText(SDateTime.getClockString(v.getContext(), clock));
        }
        View btnRemove = v.findViewById(R.id.sib_nti_remove);
        // The remove button is wired only when the layout has one.
        if (btnRemove != null) {
            btnRemove.setOnClickListener((btn) -> {
                if (mEventHandler != null) mEventHandler.onRemoveClick(this);
            });
        }
    }

    public void setEventHandler(EventHandler evtHandler) {
        mEventHandler = evtHandler;
    }

    private static void log(String msg) {
        if (DEBUG) Log.i(TAG, msg);
    }

    public interface EventHandler {
        void onClick(NotifyItem item);
        void onRemoveClick(NotifyItem item);
    }
}
