package com.velsadex.qwater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DrinkTest {
    @Before
    public void setUp() {
        TestSupport.resetDataController();
    }

    // Tap a cup, tap it again in the drink dialog: a record is stored and shown.
    @Test
    public void tapCupAddsRecord() {
        ActivityController<MainActivity> c = TestSupport.startMain();
        MainActivity a = c.get();
        a.findViewById(R.id.sib_today_drink_button2).performClick();
        TestSupport.idle();
        Dialog d = TestSupport.dialog(a, "DrinkDialog");
        d.findViewById(R.id.drk_dlg_lay_top1).performClick();
        TestSupport.advance(1500);
        assertEquals(250, DataController.getInstance(a).getTodayTotal());
        assertTrue(((TextView) d.findViewById(R.id.drk_dlg_tv_phrase)).getText().toString().contains("+250"));
        assertEquals((Configs.getCurUserGoal() - 250) + "",
                ((TextView) a.findViewById(R.id.tv_today_num)).getText().toString());

        // Rotated with the dialog open, the rebuilt dialog (no cup, no listener) is closed.
        a = c.recreate().get();
        TestSupport.idle();
        assertNull(TestSupport.dialog(a, "DrinkDialog"));
    }
}
