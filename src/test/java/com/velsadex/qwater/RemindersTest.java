/*
 * Drives the Plan tab's reminder list through row clicks and the time picker, reading each
 * NotifyItem's clock in minutes past midnight from the adapter after every step. row() idles first
 * and then subtracts the first visible position, because getChildAt indexes only the rows on
 * screen.
 */
package com.velsadex.qwater;

import static org.junit.Assert.assertEquals;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
    private ListView mList;

    @Before
    public void setUp() {
        TestSupport.resetDataController();
    }

    // Reminders: eight defaults; add, change (a taken minute moves on, wrapping past 23:59), remove with a confirm; at most 12.
    @Test
    public void addChangeRemoveReminders() {
        MainActivity a = TestSupport.startMain().get();
        TestSupport.openTab(a, 1);
        mList = a.findViewById(R.id.slv_plan_list);
        // Eight defaults, from 500 (8:20) to 1260 (21:00), then a -1 row that adds a new reminder.
        assertEquals("[500, 600, 680, 845, 930, 1010, 1075, 1260, -1]", clocks());
        // Clicking the -1 row at index 8 adds one; 10:00 is 600, which is taken, so the new
        // reminder moves on to 601 and the list stays sorted.
        pickTime(8, 10, 0);
        assertEquals("[500, 600, 601, 680, 845, 930, 1010, 1075, 1260, -1]", clocks());
        // Changing 500 to 10:00 finds 600 and 601 taken and settles on 602.
        pickTime(0, 10, 0);
        assertEquals("[600, 601, 602, 680, 845, 930, 1010, 1075, 1260, -1]", clocks());
        row(0).findViewById(R.id.sib_nti_remove).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.velsadex.slib.R.id.slib_pw_btn_first).performClick();
        TestSupport.idle();
        assertEquals("[601, 602, 680, 845, 930, 1010, 1075, 1260, -1]", clocks());
        pickTime(2, 11, 20); // OK on an unchanged time keeps it
        assertEquals("[601, 602, 680, 845, 930, 1010, 1075, 1260, -1]", clocks());
        // The four adds at 23:59 give 1439, then wrap past midnight to 0, 1 and 2; each add moves
        // the -1 row down one place, and at 12 reminders the -1 row is gone.
        for (int i = 8; i < 12; i++) pickTime(i, 23, 59);
        assertEquals("[0, 1, 2, 601, 602, 680, 845, 930, 1010, 1075, 1260, 1439]", clocks());
    }

    private void pickTime(int position, int hour, int min) {
        row(position).findViewById(R.id.lay_nti_item).performClick();
        TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
        d.updateTime(hour, min);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    private View row(int position) {
        TestSupport.idle();
        return mList.getChildAt(position - mList.getFirstVisiblePosition());
    }

    private String clocks() {
        List<Integer> c = new ArrayList<>();
        for (int i = 0; i < mList.getAdapter().getCount(); i++) c.add(((NotifyItem) mList.getAdapter().getItem(i)).clock);
        return c.toString();
    }
}
