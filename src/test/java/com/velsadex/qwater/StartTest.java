package com.velsadex.qwater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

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

        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity a = c.get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = a.findViewById(com.velsadex.slib.R.id.slib_avt_tv_title);
        assertEquals("Water Reminder", title.getText().toString());
        ViewGroup nav = a.findViewById(com.velsadex.slib.R.id.slib_avt_lay_nav);
        nav.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Records", title.getText().toString());
        assertEquals(2, a.getCurPageIndex());
    }
}
