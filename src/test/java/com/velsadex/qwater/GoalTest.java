package com.velsadex.qwater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoalTest {
    @Before
    public void setUp() {
        TestSupport.resetDataController();
    }

    // J6: Plan page, tap the goal, pick 2500 ml: stored and shown.
    @Test
    public void pickGoal() {
        MainActivity a = TestSupport.startMain().get();
        TestSupport.openTab(a, 1);
        a.findViewById(R.id.lay_plan_goal).performClick();
        TestSupport.idle();
        Dialog d = TestSupport.dialog(a, "SNumberPickerDlg");
        ViewGroup pickers = d.findViewById(com.velsadex.slib.R.id.slib_npd_lay_pickers);
        ((NumberPicker) pickers.getChildAt(0)).setValue(25);
        d.findViewById(com.velsadex.slib.R.id.slib_npd_btn_ok).performClick();
        TestSupport.idle();
        assertEquals(2500, Configs.getCurUserGoal());
        assertTrue(((TextView) a.findViewById(R.id.tv_plan_goal)).getText().toString().contains("2500"));
    }
}
