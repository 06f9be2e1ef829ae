/*
 * Binds a list of SListViewItem rows through an adapter built in init(): the SparseIntArray turns
 * each item's ViewType into a layout resource, and the item fills the inflated or recycled row.
 * setScrollHandler() turns platform scroll callbacks into start, end and per-scroll events, with
 * mScrollState remembering the previous state between calls. onTouchEvent() checks for a lifted
 * touch that hits no row before normal handling runs, and onMeasure() replaces the parent's height
 * limit.
 */
package com.velsadex.slib.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * A ListView of SListViewItems, each row inflated from the layout its ViewType maps to. It
 * measures tall enough to show every row, as the pages hold it inside a ScrollView.
 */
public class SListView extends ListView {
    private static final String TAG = "SListView";
    private static final boolean DEBUG = false;

    /**
     * Last scroll state seen, so a move between two non-idle states, such as a touch scroll
     * turning into a fling, does not report a second start.
     */
    private int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;
    private OnClickListener mOnBlankClickListener;

    public interface ScrollHandler {
        void onStartScroll(SListView lv);
        void onEndScroll(SListView lv);
        void onScrolled(SListView lv, int firstVisibleItem, int visibleItemCount);
    }

    public SListView(Context context) {
        super(context);
    }

    public SListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void init(final List<SListViewItem> items, final SparseIntArray viewTypeToLayout) {
        log("init " + items.size());
        setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public Object getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public int getViewTypeCount() {
                // At least one type, because ListView rejects a view type count below 1 when the
                // map is empty.
                return Math.max(1, viewTypeToLayout.size());
            }

            @Override
            public int getItemViewType(int position) {
                // Returns the key's index in the sorted map, not the ViewType itself, which keeps
                // types in 0..size-1 for the recycler; with keys {3, 7}, ViewType 7 gives 1.
                return viewTypeToLayout.indexOfKey(items.get(position).ViewType);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                SListViewItem item = items.get(position);
                // A recycled convertView comes from the same view type and so from the same
                // layout, so only new rows are inflated; setupView must rebind every field in both
                // cases.
                View row = convertView != null ? convertView : LayoutInflater.from(getContext())
                        .inflate(viewTypeToLayout.get(item.ViewType), parent, false);
                item.setupView(row);
                return row;
            }
        });
    }

    public void setScrollHandler(final ScrollHandler handler) {
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Idle always ends a scroll; a non-idle state counts as a start only when the
                // previous state was idle.
                if (scrollState == SCROLL_STATE_IDLE) handler.onEndScroll(SListView.this);
                else if (mScrollState == SCROLL_STATE_IDLE) handler.onStartScroll(SListView.this);
                mScrollState = scrollState;
            }

            @Override
            public void onScroll(AbsListView view, int first, int visibleCount, int totalCount) {
                handler.onScrolled(SListView.this, first, visibleCount);
            }
        });
    }

    /** The listener hears taps on the list outside any row. */
    public void setOnBlankClickListener(OnClickListener listener) {
        mOnBlankClickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only the lifting touch counts, and only when its point maps to no row, for example below
        // the last row; the event still goes on to the list afterwards.
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && mOnBlankClickListener != null
                && pointToPosition((int) ev.getX(), (int) ev.getY()) == INVALID_POSITION)
            mOnBlankClickListener.onClick(this);
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The incoming height spec is ignored: AT_MOST with a huge size lets ListView measure all
        // rows and take their total height. Integer.MAX_VALUE >> 2 fits within the size bits of a
        // MeasureSpec.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }
}
