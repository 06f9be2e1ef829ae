/*
 * Checks start-up and tab switching. The launcher starts MainActivity and finishes itself.
 * MainActivity is then built from that intent, and each nav tab is opened in turn to check the
 * title, the current page index, the page fragment and the label colours. Recreating the activity
 * checks that the restored Today page is refreshed with new data.
 */
package com.velsadex.qwater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() {
        TestSupport.resetDataController();
    }

    @Test
    public void launcherOpensMainScreenAndTabsSwitch() {
        LaunchActivity launch = Robolectric.setupActivity(LaunchActivity.class);
        Intent next = shadowOf(launch).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launch.isFinishing());

        // The controller is kept because recreate is called on it later.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity a = c.get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = a.findViewById(com.velsadex.slib.R.id.slib_avt_tv_title);
        assertEquals("Water Reminder", title.getText().toString());
        ViewGroup nav = a.findViewById(com.velsadex.slib.R.id.slib_avt_lay_nav);
        ViewPager pager = a.findViewById(com.velsadex.slib.R.id.slib_avt_vp_cont);
        String[] titles = {"Water Reminder", "Water plan", "Records", "Me"};
        Class<?>[] pages = {PageToday.class, PagePlan.class, PageRecords.class, PageMe.class};
        // The order 1, 2, 3, 0 means each tab is entered from a different one, and the loop ends
        // back on Today.
        for (int i : new int[]{1, 2, 3, 0}) {
            TestSupport.openTab(a, i);
            assertEquals(titles[i], title.getText().toString());
            assertEquals(i, a.getCurPageIndex());
            // The tag has the form FragmentPagerAdapter uses, "android:switcher:<pager
            // id>:<position>", so this finds the page fragment at position i.
            Fragment page = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + i);
            assertTrue(pages[i].isInstance(page));
            // The page's left edge equals the pager's scroll only once the slide has settled on
            // that page.
            assertEquals(pager.getScrollX(), page.getView().getLeft());
            int primary = a.getColor(R.color.colorPrimary), dimmed = a.getColor(R.color.colorDimmed);
            // Only the selected tab's label uses the primary colour, and the other three are
            // dimmed.
            for (int j = 0; j < 4; j++)
                assertEquals(j == i ? primary : dimmed, ((TextView) ((ViewGroup) nav.getChildAt(j)).getChildAt(1)).getCurrentTextColor());
        }

        // Recreated (as on rotation), the restored Today page is updated again.
        DataController.getInstance(a).addRecord(500, 1800);
        a = c.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The goal is 1800 and 500 ml was added, so the recreated page shows 1300 left.
        assertEquals("1300", ((TextView) a.findViewById(R.id.tv_today_num)).getText().toString());
    }
}
