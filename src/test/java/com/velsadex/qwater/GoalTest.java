/*
 * Sets the daily goal through the Plan tab's number picker and checks both Configs and the goal
 * label.
 */
package com.velsadex.qwater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

    // Plan page, tap the goal, pick 2500 ml: stored and shown.
    @Test
    public void pickGoal() {
        MainActivity a = TestSupport.startMain().get();
        TestSupport.openTab(a, 1);
        // Picker value 25 must store 2500 ml, so each picker step is 100 ml.
        TestSupport.pickNumber(a, R.id.lay_plan_goal, 25);
        assertEquals(2500, Configs.getCurUserGoal());
        assertTrue(((TextView) a.findViewById(R.id.tv_plan_goal)).getText().toString().contains("2500"));
    }
}
