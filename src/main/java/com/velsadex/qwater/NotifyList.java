/*
 * Shows a vertical list of NotifyItem entries on top of SRecyclerView. The view for each layout
 * type comes from NotifyItem, and each item fills in its own view when bound. init installs a
 * vertical LinearLayoutManager and then passes the items and their layout types to the superclass.
 */
package com.velsadex.qwater;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.velsadex.slib.widget.recycleview.SRecyclerView;

import java.util.List;

public class NotifyList extends SRecyclerView<NotifyItem> {
    private static final String TAG = "NotifyList";
    private static final boolean DEBUG = false;

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }

    public NotifyList(Context context) {
        super(context);
    }

    public NotifyList(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NotifyList(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getItemViewId(int layoutType) {
        // The layout id comes from the item class for each layout type, so this list keeps no
        // layout mapping of its own.
        return NotifyItem.getItemViewId(layoutType);
    }

    @Override
    public void bind(NotifyItem item, int pos, View view) {
        item.setupView(view, pos);
    }

    @Override
    public void init(List<NotifyItem> recycleViewItems, List<Integer> layoutTypes) {
        // The layout manager is installed before super.init, so it is in place when the base class
        // receives the items.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        setLayoutManager(layoutManager);
        super.init(recycleViewItems, layoutTypes);
    }
}
