/*
 * Lists notification clock times through SListView with two row kinds: an add row of type 1 that
 * uses item_notify_add and carries no data, made by newAddItem, and default rows made by newItem
 * whose ItemData holds one clock. Rows with a valid clock show it as text and wire their remove
 * button to the RemoveClickCallback set by the owner, passing that row's clock.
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

public class NotifyListView extends SListView {
    private static final String TAG = "NotifyListView";
    private static final boolean DEBUG = false;

    private static final int ITEM_TYPE_ADD = 1;

    public interface RemoveClickCallback {
        void onRemoveClick(int clock);
    }

    public static class ItemData {
        final int clock;

        public ItemData(int clock) {
            this.clock = clock;
        }

        public int getClock() {
            return clock;
        }
    }

    public NotifyListView(@NonNull Context context) {
        this(context, null);
    }

    public NotifyListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NotifyListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        log("init");
        addItemType(ITEM_TYPE_ADD, R.layout.item_notify_add, null);
        setDefaultItemType(R.layout.item_notify_unit);
    }

    @Override
    protected int selectMax() {
        return 0;
    }

    @Override
    protected void itemViewOnUpdate(View view, Item item, String operation) {
        log("itemViewOnUpdate");
        ItemData data = getData(item);
        // -1 stands for no data, which is the case for the add row; only clocks accepted by
        // STimestamp.validClock get text and a remove listener.
        int clock = -1;
        if (data != null) {
            clock = data.clock;
        }

        if (view != null) {
            if (STimestamp.validClock(clock)) {
                TextView tvClock = view.findViewById(R.id.tv_item_clock);
                // Missing views are skipped rather than failing.
                if (tvClock != null) {
                    tvClock.setText(STimestamp.getClockString(clock));
                }
                View vRemove = view.findViewById(R.id.sib_item_remove);
                if (vRemove != null) {
                    // Copied into a final local because clock is reassigned above and so cannot be
                    // captured by the lambda.
                    int itemClock = clock;
                    vRemove.setOnClickListener(v -> {
                        // The callback is read at click time, so one set after binding is still
                        // used, and a click with no callback set does nothing.
                        RemoveClickCallback callback = mRemoveClickCallback;
                        if (callback != null) {
                            callback.onRemoveClick(itemClock);
                        }
                    });
                }
            }
        }
    }

    static Item newAddItem() {
        return new Item(ITEM_TYPE_ADD, null);
    }

    static Item newItem(int clock) {
        return new Item(new ItemData(clock));
    }

    private RemoveClickCallback mRemoveClickCallback;

    void setRemoveClickCallback(RemoveClickCallback callback) {
        mRemoveClickCallback = callback;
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
