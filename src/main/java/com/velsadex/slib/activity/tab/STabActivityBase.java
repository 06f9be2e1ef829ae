package com.velsadex.slib.activity.tab;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;

/**
 * Tab host whose pages come from onFrameworkCreate. Each nav child must be a LinearLayout holding
 * an ImageView at index 0 and a TextView at index 1. Nav children beyond the page count are
 * hidden.
 */
public abstract class STabActivityBase extends SActivityBase {
    protected static final int TAB_PAGE_MIN = 2;
    protected static final int TAB_PAGE_MAX = 6;
    private static final String TAG = "STabActivityBase";
    private static final boolean DEBUG = false;
    private static final float SCROLL_BASE_ALPHA = 0.5f;
    private static final float OFFSET_SWITCH_CHECK_POINT = 0.5f;
    private static final float OFFSET_BOUND_CHECK_POINT = 0.1f;

    private int mCurPageIndex = 0;
    /**
     * -1 means no selection is pending.
     */
    private int mToSelectPageIndex = -1;
    private FragmentManager mFragmentManager;
    private ViewPager mViewPager;
    private STabPageInfo[] mTabPageInfos;
    private STabFragmentBase[] mTabFragments;
    private boolean mUpdateFinished = false;
    private boolean mDoNotScroll = false;
    private float mPrevOffset = 0;

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, STabActivityBase.class.getSimpleName() + ": " + msg);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log("onCreate");
        setContentView(R.layout.slib_activity_tab);
        // Must not return null: its length sizes the fragment slots and the adapter's page count.
        mTabPageInfos = onFrameworkCreate(savedInstanceState);
        mTabFragments = new STabFragmentBase[mTabPageInfos.length];
        mFragmentManager = getSupportFragmentManager();
        init();
    }

    private void init() {
        log("init");
        // While false, pager callbacks are ignored and selectPage only records its target, so
        // setting the adapter cannot trigger title, nav or fade updates on a half-built screen.
        mUpdateFinished = false;
        mToSelectPageIndex = mCurPageIndex;
        mViewPager = findViewById(R.id.slib_avt_vp_cont);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                log("onPageScrolled: " + position + "," + positionOffset + "," + positionOffsetPixels);
                if (!mUpdateFinished) return;
                // An offset of 0 means the pager has settled on a page. Any other value is a drag
                // in progress.
                if (positionOffset != 0) {
                    if (!mDoNotScroll) {
                        scrollPage(position, positionOffset);
                    }
                } else {
                    onScrolledAtPage(position);
                }
            }

            @Override
            public void onPageSelected(int position) {
                log("onPageSelected: " + position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                log("onPageScrollStateChanged: " + state);
                if (!mUpdateFinished) return;
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    scrollPageReset();
                }
            }
        });
        mViewPager.setAdapter(new TabPagerAdapter(mFragmentManager));
        setupNav();
        scrollPageReset();
        // Set before selectPage so the pending index is applied now and not stored again.
        mUpdateFinished = true;
        selectPage(mToSelectPageIndex);
    }

    private void setupNav() {
        if (mTabPageInfos == null || mTabPageInfos.length == 0) return;
        LinearLayout nav = findViewById(R.id.slib_avt_lay_nav);
        for (int i = 0; i < nav.getChildCount(); i++) {
            LinearLayout cont = (LinearLayout) nav.getChildAt(i);
            ImageView iv = (ImageView) cont.getChildAt(0);
            TextView tv = (TextView) cont.getChildAt(1);
            if (i < mTabPageInfos.length) {
                STabPageInfo info = mTabPageInfos[i];
                if (i == mCurPageIndex) {
                    iv.setImageResource(info.pageHiIconResId);
                    tv.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                } else {
                    iv.setImageResource(info.pageBgIconResId);
                    tv.setTextColor(ContextCompat.getColor(this, R.color.colorDimmed));
                }
                tv.setText(getString(info.tabNameResId));
                cont.setAlpha(1);
                iv.setAlpha(1f);
                tv.setAlpha(1f);
                cont.setVisibility(View.VISIBLE);

                final int index = i;
                cont.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a tab jumps without fading the nav. The flag is cleared again
                        // once the page settles in onScrolledAtPage.
                        mDoNotScroll = true;
                        mViewPager.setCurrentItem(index);
                    }
                });
            } else {
                cont.setVisibility(View.GONE);
            }
        }
    }

    private void updateTitle() {
        log("updateTitle: " + mCurPageIndex);
        if (mTabPageInfos == null || mTabPageInfos.length == 0) return;
        // Clamps to the last page so the array index stays in range.
        if (mCurPageIndex >= mTabPageInfos.length) {
            mCurPageIndex = mTabPageInfos.length - 1;
        }
        STabPageInfo info = mTabPageInfos[mCurPageIndex];
        TextView titleView = (TextView) findViewById(R.id.slib_avt_tv_title);
        titleView.setText(getString(info.titleResId));
        int color = ContextCompat.getColor(this, info.titleColorResId);
        findViewById(R.id.slib_avt_lay_title).setBackgroundColor(color);
    }

    private void updateNav() {
        if (mTabPageInfos == null || mTabPageInfos.length == 0) return;
        log("updateNav: " + mCurPageIndex);
        LinearLayout nav = findViewById(R.id.slib_avt_lay_nav);
        for (int i = 0; i < nav.getChildCount(); i++) {
            if (i >= mTabPageInfos.length) break;
            LinearLayout cont = (LinearLayout) nav.getChildAt(i);
            ImageView iv = (ImageView) cont.getChildAt(0);
            TextView tv = (TextView) cont.getChildAt(1);
            STabPageInfo info = mTabPageInfos[i];
            if (i == mCurPageIndex) {
                iv.setImageResource(info.pageHiIconResId);
                tv.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            } else {
                iv.setImageResource(info.pageBgIconResId);
                tv.setTextColor(ContextCompat.getColor(this, R.color.colorDimmed));
            }
            cont.setAlpha(1f);
            iv.setAlpha(1f);
            tv.setAlpha(1f);
        }
    }

    public void scrollToPage(int pageIndex) {
        if (mTabPageInfos == null || pageIndex >= mTabPageInfos.length) return;
        // Unlike selectPage, this keeps the nav fading during the move.
        mDoNotScroll = false;
        mViewPager.setCurrentItem(pageIndex);
    }

    public void selectPage(int pageIndex) {
        // Out-of-range indexes are ignored. Before setup finishes, the last requested index is
        // kept and applied at the end of init.
        if (mTabPageInfos == null || pageIndex < 0 || pageIndex >= mTabPageInfos.length) return;
        log("selectPage out " + pageIndex);
        if (!mUpdateFinished) {
            mToSelectPageIndex = pageIndex;
            return;
        }
        mToSelectPageIndex = -1;
        log("selectPage in " + pageIndex);
        mDoNotScroll = true;
        mViewPager.setCurrentItem(pageIndex);
    }

    private void onScrolledAtPage(int pageIndex) {
        if (mTabPageInfos == null || pageIndex >= mTabPageInfos.length) return;
        mDoNotScroll = false;
        mCurPageIndex = pageIndex;
        updateTitle();
        updateNav();
        if (mTabFragments[mCurPageIndex] != null) {
            mTabFragments[mCurPageIndex].update();
        }
    }

    public int getCurPageIndex() {
        return mCurPageIndex;
    }

    // Fades the nav items while scrolling, also when the offset wraps across a page bound
    private void scrollPage(int pageIndex, float offset) {
        if (offset < mPrevOffset || (offset > (1f - OFFSET_BOUND_CHECK_POINT) && mPrevOffset < OFFSET_BOUND_CHECK_POINT)) {
            scrollPageAlpha (pageIndex, offset);
        } else if (offset > mPrevOffset || (offset < OFFSET_BOUND_CHECK_POINT && mPrevOffset > (1f - OFFSET_BOUND_CHECK_POINT))) {
            scrollPageAlpha (pageIndex, offset);
        }
        // Remembered for the next callback and set back to 0 whenever the pager goes idle.
        mPrevOffset = offset;
    }

    private void scrollPageAlpha (int pageIndex, float offset) {
        LinearLayout nav = findViewById(R.id.slib_avt_lay_nav);
        // Fades the page at pageIndex and the one after it, the two tabs a drag moves between.
        for (int i = 0; i < 2; i++) {
            int index = pageIndex + i;
            if (index < 0 || index >= TAB_PAGE_MAX) continue;
            LinearLayout cont = (LinearLayout) nav.getChildAt(index);
            // Indexes beyond the nav's actual child count give null and are skipped.
            if (cont == null) continue;
            ImageView iv = (ImageView) cont.getChildAt(0);
            TextView tv = (TextView) cont.getChildAt(1);
            float alpha;
            // Alpha falls from 1 at either end to 0.75 at the midpoint. For example, offset 0.9
            // gives 0.5 + 0.9 * 0.5 = 0.95, and 0.2 gives 0.5 + 0.8 * 0.5 = 0.9. Both tabs always
            // get the same value.
            if (offset > OFFSET_SWITCH_CHECK_POINT) {
                alpha = SCROLL_BASE_ALPHA + offset * SCROLL_BASE_ALPHA;
            } else {
                alpha = SCROLL_BASE_ALPHA + (1f - offset) * SCROLL_BASE_ALPHA;
            }
            cont.setAlpha(alpha);
            iv.setAlpha(alpha);
            tv.setAlpha(alpha);
        }
    }

    private void scrollPageReset() {
        mPrevOffset = 0;
    }

    /**
     * A slot stays null until the adapter has created that page, so nothing is updated before
     * then.
     */
    protected void updateCurrentPage() {
        if (mTabFragments[mCurPageIndex] != null) {
            mTabFragments[mCurPageIndex].update();
        }
    }

    protected abstract STabPageInfo[] onFrameworkCreate(Bundle savedInstanceState);

    protected abstract STabFragmentBase getSTabPage(int pageIndex);

    private class TabPagerAdapter extends FragmentPagerAdapter {

        TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            log("getItem position " + position);
            if (position < 0 || position >= mTabPageInfos.length) return null;
            // Kept so update() can reach the page. FragmentPagerAdapter calls getItem only when it
            // finds no existing fragment for the position, so a slot can remain null.
            mTabFragments[position] = getSTabPage(position);
            return mTabFragments[position];
        }

        @Override
        public int getCount() {
            log("getCount");
            return mTabPageInfos.length;
        }
    }
}
