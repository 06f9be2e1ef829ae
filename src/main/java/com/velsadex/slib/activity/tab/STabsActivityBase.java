/*
 * Runs a tabbed screen whose pages come from a subclass. onFrameworkCreate returns the page infos,
 * and createPage builds each fragment on demand for a ViewPager through TabPagerAdapter, which
 * also keeps every fragment in mTabFragments. Scroll callbacks fade the bottom nav items during a
 * swipe. When the offset reaches zero, the page counts as settled: onScrolledAtPage updates the
 * title, nav highlight and top button and calls the page's update(). While the activity is
 * resumed, a repeating users/stat query passes account params to a subclass hook and feeds red-dot
 * bits to RedDotManager.
 */
package com.velsadex.slib.activity.tab;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.android.SNotifySounds;
import com.velsadex.slib.core.SHandler;
import com.velsadex.slib.info.SAppInfo;
import com.velsadex.slib.info.SUserAcc;
import com.velsadex.slib.utils.SHttpApi;
import com.velsadex.slib.utils.SNet;
import com.velsadex.slib.widget.SRedDotTextView;

import java.util.HashMap;

public abstract class STabsActivityBase extends SActivityBase {
    protected static final int TAB_PAGE_MIN = 2;
    protected static final int TAB_PAGE_MAX = 6;
    private static final String TAG = "STabsActivityBase";
    private static final boolean DEBUG = false;
    /**
     * Both of scrollPageAlpha's formulas start from this floor, so nav alpha stays between 0.75
     * and 1 during a swipe.
     */
    private static final float SCROLL_BASE_ALPHA = 0.5f;
    /**
     * At offsets above this, alpha follows the offset itself; at or below it, alpha follows 1 -
     * offset. The fade is therefore deepest, at 0.75, in mid-swipe.
     */
    private static final float OFFSET_SWITCH_CHECK_POINT = 0.5f;
    /**
     * Offsets within 0.1 of 0 or 1 count as near a page bound. scrollPage treats a jump from one
     * such edge to the other as continued motion.
     */
    private static final float OFFSET_BOUND_CHECK_POINT = 0.1f;
    private static final int REQ_NOTIFICATION_PERMISSION = 1001;
    /**
     * Masked against the red-dot bits from users/stat to decide whether the FAQ dot shows on its
     * tab.
     */
    private static final int FAQ_AREA = 65536;

    /**
     * The page that last settled; it decides the title, nav highlight, top button and which
     * fragment update() reaches.
     */
    private int mCurPageIndex = 0;
    /**
     * Holds a page asked for by selectPage while init is still running; it is set back to -1 once
     * that page has been requested.
     */
    private int mToSelectPageIndex = -1;
    private FragmentManager mFragmentManager;
    private ViewPager mViewPager;
    private STabPageInfo[] mTabPageInfos;
    /**
     * Filled by TabPagerAdapter as pages are created or restored; a slot stays null until then.
     */
    private SPageFragmentBase[] mTabFragments;
    /**
     * False while init wires up the pager: page-change callbacks are ignored and selectPage only
     * records its target.
     */
    private boolean mUpdateFinished = false;
    /**
     * Set when a page is chosen by a nav tap or selectPage, so the scroll offsets on the way do
     * not fade the nav; cleared when a page settles and by scrollToPage.
     */
    private boolean mDoNotScroll = false;
    /**
     * Offset seen by the previous onPageScrolled; reset to 0 when scrolling goes idle.
     */
    private float mPrevOffset = 0;

    protected static Class<?> sAdControllerClass;
    /**
     * Seconds between users/stat queries while resumed; 0 disables them.
     */
    protected int autoQueryStatInterval = 0;
    protected boolean isMainActivity = false;
    protected boolean needNotificationPermission = false;
    /**
     * Index of the tab whose nav item shows the FAQ red dot; -1 means none.
     */
    protected int faqRedDotPageIndex = -1;
    protected boolean supportNotifySounds = false;
    protected final RedDotManager rdm = new RedDotManager();
    /**
     * Set once a page has settled, so a page's own onResume does not repeat the first update.
     */
    private boolean mPageShown = false;
    /**
     * Per-page top button state, indexed like mTabPageInfos.
     */
    private int[] mTopIconIds;
    private int[] mTopBgIds;
    private String[] mTopUrls;
    /**
     * URL whose load is in flight; no second load starts for it meanwhile.
     */
    private String mTopLoadingUrl;
    /**
     * Only one downloaded image is cached, together with the URL it came from.
     */
    private String mTopLoadedUrl;
    private Bitmap mTopLoadedBitmap;
    private final SHandler mHandler = new SHandler();
    /**
     * The runnable re-posts itself after each query, so it repeats until onPause or onDestroy
     * removes it; the interval is read again on every run.
     */
    private final Runnable mStatRunnable = new Runnable() {
        @Override
        public void run() {
            queryStat();
            mHandler.postDelayed(this, autoQueryStatInterval * 1000L);
        }
    };

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, STabsActivityBase.class.getSimpleName() + ": " + msg);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log("onCreate");
        setContentView(R.layout.slib_activity_tab);
        // The subclass must set flags such as supportNotifySounds and needNotificationPermission
        // before returning, because they are read right after this call. It must also return a
        // non-null array, since its length sizes the arrays below.
        mTabPageInfos = onFrameworkCreate(savedInstanceState);
        if (supportNotifySounds) SNotifySounds.getInstance().load(this);
        mTabFragments = new SPageFragmentBase[mTabPageInfos.length];
        mFragmentManager = getSupportFragmentManager();
        // The top button arrays must exist before init, because any page that settles reads them
        // in updateTopButton.
        setupTopButton();
        init();
        // Asked only on a fresh start, not after recreation, and only on Android 13 and later,
        // where notification posting is a runtime permission.
        if (savedInstanceState == null && needNotificationPermission && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQ_NOTIFICATION_PERMISSION);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first query goes out right away, then one every autoQueryStatInterval seconds.
        if (autoQueryStatInterval > 0) mStatRunnable.run();
    }

    @Override
    protected void onPause() {
        // Stops the repeating stat query; onResume starts it again.
        mHandler.removeCallbacks(mStatRunnable);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Drops every pending callback on this handler, including a queued stat query.
        mHandler.removeCallbacksAndMessages(null);
        if (supportNotifySounds) SNotifySounds.getInstance().release();
        super.onDestroy();
    }

    private void init() {
        log("init");
        mUpdateFinished = false;
        // init queues the current index and replays it through selectPage once updates are
        // enabled.
        mToSelectPageIndex = mCurPageIndex;
        mViewPager = findViewById(R.id.slib_avt_vp_cont);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                log("onPageScrolled: " + position + "," + positionOffset + "," + positionOffsetPixels);
                // Callbacks fired while the adapter is being attached are ignored.
                if (!mUpdateFinished) return;
                // A zero offset means the pager rests exactly on a page, which is taken as that
                // page settling.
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
        mUpdateFinished = true;
        selectPage(mToSelectPageIndex);
    }

    private void setupNav() {
        // Without page infos the nav is left untouched.
        if (mTabPageInfos == null || mTabPageInfos.length == 0) return;
        LinearLayout nav = findViewById(R.id.slib_avt_lay_nav);
        // Each nav child must hold an ImageView at index 0 and a TextView at index 1. Children
        // beyond the page count are hidden.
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
                        // A tap jumps straight to the page, so fading stays off until that page
                        // settles.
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
        // The index is clamped to the last page if it runs past the page count.
        if (mCurPageIndex >= mTabPageInfos.length) {
            mCurPageIndex = mTabPageInfos.length - 1;
        }
        STabPageInfo info = mTabPageInfos[mCurPageIndex];
        TextView titleView = findViewById(R.id.slib_avt_tv_title);
        titleView.setText(getString(info.titleResId));
        int color = ContextCompat.getColor(this, info.titleColorResId);
        findViewById(R.id.slib_avt_lay_title).setBackgroundColor(color);
    }

    private void updateNav() {
        if (mTabPageInfos == null || mTabPageInfos.length == 0) return;
        log("updateNav: " + mCurPageIndex);
        LinearLayout nav = findViewById(R.id.slib_avt_lay_nav);
        for (int i = 0; i < nav.getChildCount(); i++) {
            // Children beyond the page count stay hidden, as setupNav left them.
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
        // Unlike selectPage, this keeps the nav fading during the animated move.
        if (mTabPageInfos == null || pageIndex >= mTabPageInfos.length) return;
        mDoNotScroll = false;
        mViewPager.setCurrentItem(pageIndex);
    }

    public void selectPage(int pageIndex) {
        if (mTabPageInfos == null || pageIndex < 0 || pageIndex >= mTabPageInfos.length) return;
        log("selectPage out " + pageIndex);
        // Before init finishes, only the target is recorded; init selects it afterwards.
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
        // From now on isCurrentPage can report true.
        mPageShown = true;
        updateTitle();
        updateNav();
        updateTopButton();
        // The fragment may not have been created yet, in which case nothing is updated.
        if (mTabFragments[mCurPageIndex] != null) {
            mTabFragments[mCurPageIndex].update();
        }
    }

    public int getCurPageIndex() {
        return mCurPageIndex;
    }

    boolean isCurrentPage(SPageFragmentBase page) {
        return mPageShown && mTabFragments[mCurPageIndex] == page;
    }

    private void setupTopButton() {
        int count = mTabPageInfos.length;
        mTopIconIds = new int[count];
        mTopBgIds = new int[count];
        mTopUrls = new String[count];
        for (int i = 0; i < count; i++) {
            // Only icons come from the page infos. Backgrounds start as 0 and URLs as null until
            // setTopButton changes them.
            mTopIconIds[i] = mTabPageInfos[i].pageTopBtnResId;
        }
        findViewById(R.id.slib_avt_sib_top).setOnClickListener(v -> {
            // A tap goes to whichever page is current at that moment.
            SPageFragmentBase page = mTabFragments[mCurPageIndex];
            if (page != null) page.onTopBtnClick();
        });
    }

    /**
     * The title bar's button for a page: the icon; with icon 0 and a non-empty url, the image
     * at that url; neither hides it. A tap goes to the page's onTopBtnClick(); listener
     * is not used.
     */
    public void setTopButton(int page, int iconResId, int bgResId, String url,
                             View.OnClickListener listener) {
        if (page < 0 || page >= mTabPageInfos.length) return;
        mTopIconIds[page] = iconResId;
        mTopBgIds[page] = bgResId;
        mTopUrls[page] = url;
        // Other pages pick up their new values when they next settle.
        if (page == mCurPageIndex) updateTopButton();
    }

    private void updateTopButton() {
        ImageButton btn = findViewById(R.id.slib_avt_sib_top);
        String url = mTopUrls[mCurPageIndex];
        // An icon takes priority over a URL. For example, with icon 0 and a URL set, the cached
        // bitmap shows only if that URL was the last one loaded; otherwise the image is cleared
        // and a load starts, unless one for the same URL is already running.
        if (mTopIconIds[mCurPageIndex] != 0) {
            btn.setImageResource(mTopIconIds[mCurPageIndex]);
        } else if (url != null && !url.isEmpty()) {
            btn.setImageBitmap(url.equals(mTopLoadedUrl) ? mTopLoadedBitmap : null);
            if (!url.equals(mTopLoadedUrl) && !url.equals(mTopLoadingUrl)) loadTopImage(url);
        } else {
            btn.setVisibility(View.GONE);
            return;
        }
        // The background is applied only when the button is shown.
        btn.setBackgroundResource(mTopBgIds[mCurPageIndex]);
        btn.setVisibility(View.VISIBLE);
    }

    private void loadTopImage(String url) {
        mTopLoadingUrl = url;
        SNet.loadBitmap(url, loaded -> {
            // Cleared on every result, so a failed load is retried the next time the button
            // updates.
            mTopLoadingUrl = null;
            // isDestroyed keeps the callback from touching views after the activity has ended.
            if (loaded == null || isDestroyed()) return;
            // A new URL replaces the single cached image. updateTopButton shows it only if the
            // current page still uses this URL.
            mTopLoadedUrl = url;
            mTopLoadedBitmap = loaded;
            updateTopButton();
        });
    }

    private void queryStat() {
        SUserAcc acc = new SUserAcc();
        acc.load();
        // No query is sent without a stored account whose id is above 0 and whose token is
        // non-empty.
        if (acc.id <= 0 || acc.token == null || acc.token.isEmpty()) return;
        HashMap<String, String> args = new HashMap<>();
        args.put("id", acc.id + "");
        args.put("token", acc.token);
        args.put("pkg", getApplicationInfo().packageName);
        new SHttpApi(SAppInfo.getApiUrlPrefix(this)).post("users/stat", args, new SHttpApi.Callback() {
            @Override
            public Class<?> getParseClass() {
                return StatData.class;
            }

            @Override
            public void onDone(SHttpApi.Resp resp) {
                // Results that arrive after the activity is destroyed, or without a parsed body,
                // are dropped.
                if (resp.obj == null || isDestroyed()) return;
                StatData data = (StatData) resp.obj;
                // The params go to the subclass hook first, then the bits refresh every registered
                // red dot.
                onAccParamsUpdated(data.params);
                rdm.setBits(data.reddot);
            }

            @Override
            public void onError(int err, String msg) {
                log("users/stat error " + err + " " + msg);
                // the server rejected the account: clear the stored one
                if (err == 100007) new SUserAcc().save();
            }
        });
    }

    /**
     * Subclasses override this to read the account params from users/stat; by default nothing
     * happens.
     */
    protected void onAccParamsUpdated(String params) {
    }

    // Fades the nav items while scrolling, also when the offset wraps across a page bound
    private void scrollPage(int pageIndex, float offset) {
        // Either branch fades. For example, a previous offset of 0.3 and a new one of 0.2 take the
        // first branch; 0.95 then 0.03 take the second. An unchanged offset fades nothing.
        if (offset < mPrevOffset || (offset > (1f - OFFSET_BOUND_CHECK_POINT) && mPrevOffset < OFFSET_BOUND_CHECK_POINT)) {
            scrollPageAlpha (pageIndex, offset);
        } else if (offset > mPrevOffset || (offset < OFFSET_BOUND_CHECK_POINT && mPrevOffset > (1f - OFFSET_BOUND_CHECK_POINT))) {
            scrollPageAlpha (pageIndex, offset);
        }
        // Stored for the next callback's comparison.
        mPrevOffset = offset;
    }

    private void scrollPageAlpha (int pageIndex, float offset) {
        LinearLayout nav = findViewById(R.id.slib_avt_lay_nav);
        // Fades the page at the left edge of the swipe and the one after it.
        for (int i = 0; i < 2; i++) {
            int index = pageIndex + i;
            // Indexes past the nav's child count yield null from getChildAt and are skipped below.
            if (index < 0 || index >= TAB_PAGE_MAX) continue;
            LinearLayout cont = (LinearLayout) nav.getChildAt(index);
            if (cont == null) continue;
            ImageView iv = (ImageView) cont.getChildAt(0);
            TextView tv = (TextView) cont.getChildAt(1);
            float alpha;
            // For example, offset 0.8 gives 0.5 + 0.8 × 0.5 = 0.9, and offset 0.2 gives 0.5 + 0.8
            // × 0.5 = 0.9, so both sides fade alike.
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
        // With no previous offset, the first callback of the next swipe counts as a rise from 0.
        mPrevOffset = 0;
    }

    protected void updateCurrentPage() {
        // Lets subclasses refresh the visible page outside of a page change.
        if (mTabFragments[mCurPageIndex] != null) {
            mTabFragments[mCurPageIndex].update();
        }
    }

    /**
     * Returns the pages to show. It is called once from onCreate, before any views are set up.
     */
    protected abstract STabPageInfo[] onFrameworkCreate(Bundle savedInstanceState);

    /**
     * The adapter calls this only when no fragment exists for the position.
     */
    protected abstract SPageFragmentBase createPage(int pageIndex);

    /**
     * Parsed from the users/stat answer: params goes to onAccParamsUpdated, and reddot holds the
     * area bits.
     */
    static class StatData {
        String params;
        int reddot;
    }

    /**
     * Red dots: a registered SRedDotTextView shows its dot while its area's bit is set in the
     * last users/stat answer; the FAQ area also marks the tab at faqRedDotPageIndex.
     */
    public class RedDotManager {
        /**
         * View id to area bit.
         */
        private final SparseIntArray mAreas = new SparseIntArray();
        private int mBits = 0;

        public void register(int area, int viewId) {
            // Keyed by view id, so registering the same id again replaces its area. The current
            // bits are applied at once.
            mAreas.put(viewId, area);
            apply();
        }

        void setBits(int bits) {
            mBits = bits;
            apply();
        }

        private void apply() {
            for (int i = 0; i < mAreas.size(); i++) {
                // Views that are not found or are not SRedDotTextView are skipped.
                View v = findViewById(mAreas.keyAt(i));
                if (v instanceof SRedDotTextView) {
                    ((SRedDotTextView) v).setRedDot((mBits & mAreas.valueAt(i)) != 0);
                }
            }
            // With no FAQ tab set, only the registered views are updated.
            if (faqRedDotPageIndex < 0) return;
            ViewGroup nav = findViewById(R.id.slib_avt_lay_nav);
            ViewGroup cont = (ViewGroup) nav.getChildAt(faqRedDotPageIndex);
            // The tab's optional third child is its dot, shown while FAQ_AREA's bit is set.
            if (cont != null && cont.getChildCount() > 2) {
                cont.getChildAt(2).setVisibility((mBits & FAQ_AREA) != 0 ? View.VISIBLE : View.GONE);
            }
        }
    }

    private class TabPagerAdapter extends FragmentPagerAdapter {

        TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            log("getItem position " + position);
            // Positions outside the page range get no fragment.
            if (position < 0 || position >= mTabPageInfos.length) return null;
            // FragmentPagerAdapter calls getItem only when it finds no existing fragment for the
            // position; instantiateItem keeps the slot for pages restored after a recreation too.
            mTabFragments[position] = createPage(position);
            return mTabFragments[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Kept so update() can reach the page.
            mTabFragments[position] = (SPageFragmentBase) super.instantiateItem(container, position);
            return mTabFragments[position];
        }

        @Override
        public int getCount() {
            log("getCount");
            // The page count comes from the infos returned by onFrameworkCreate.
            return mTabPageInfos.length;
        }
    }
}
