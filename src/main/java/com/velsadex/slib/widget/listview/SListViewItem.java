package com.velsadex.slib.widget.listview;

import android.view.View;

/**
 * One row of an SListView: ViewType picks the row's layout, setupView binds it.
 */
public class SListViewItem {
    public int ViewType;

    protected void setupView(View v) {
    }
}
