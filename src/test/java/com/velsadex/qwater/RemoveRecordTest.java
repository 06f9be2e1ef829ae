/*
 * Checks that removing a record by long-press and confirming the dialog updates the Records list,
 * the day sum and the stored top amount for the current user only, and that very large totals are
 * shown as kilolitres. The test seeds records through DataController, switches users with
 * setCurUser, and then drives the UI. It also builds the share screen from the intent started by
 * the share button.
 */
package com.velsadex.qwater;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RemoveRecordTest {
    @Before
    public void setUp() {
        TestSupport.resetDataController();
    }

    // Long-press today's first record, confirm: it is gone and the running day sum is mended, another user's is not.
    @Test
    public void longPressRemovesRecord() {
        MainActivity a = TestSupport.startMain().get();
        DataController dc = DataController.getInstance(a);
        // Two records go to user 0, the default current user. The third goes to user 1, and the
        // switch back makes user 0's list the one shown.
        dc.addRecord(250, 2000);
        dc.addRecord(300, 2000);
        dc.setCurUser(1);
        dc.addRecord(400, 2000);
        dc.setCurUser(0);
        TestSupport.openTab(a, 2);
        ListView list = a.findViewById(R.id.slv_reports_day_report);
        // The list holds only the current user's records, so it shows 2 rows, not 3.
        assertEquals(2, list.getAdapter().getCount());
        list.getChildAt(0).performLongClick();
        // The confirm button is the first button of the most recent dialog, and idling lets the
        // removal and the refresh run.
        ShadowDialog.getLatestDialog().findViewById(com.velsadex.slib.R.id.slib_pw_btn_first).performClick();
        TestSupport.idle();
        assertEquals(1, list.getAdapter().getCount());
        // The first row was the 250 ml record, so 550 − 250 leaves 300.
        assertEquals("300", ((TextView) a.findViewById(R.id.tv_records_all_sum)).getText().toString());
        assertEquals(300, dc.getTopMl());
        dc.setCurUser(1);
        assertEquals(400, dc.getTopMl());

        // Kilolitres keep two digits, with the zero: 1,056,500 ml on Records and its share summary.
        dc.setCurUser(0);
        // 300 + 1,056,200 = 1,056,500 ml, which is 1.0565 kl. The expected "1.05" shows that the
        // third digit is dropped, not rounded up to 1.06.
        dc.addRecord(1_056_200, 2000);
        // Leaving Records and coming back makes the page reread the new total.
        TestSupport.openTab(a, 0);
        TestSupport.openTab(a, 2);
        assertEquals("1.05", ((TextView) a.findViewById(R.id.tv_records_all_sum)).getText().toString());
        a.findViewById(R.id.sib_records_share).performClick();
        ShareActivity s = Robolectric.buildActivity(ShareActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("1.05", ((TextView) s.findViewById(R.id.tv_share_all_sum)).getText().toString());
    }
}
