/*
 * Checks the cup editor dialog. A long-press on a cup button opens it, and choosing a shape row
 * and a capacity stores that cup's icon and ml in Configs and relabels the button. The test also
 * checks two other ways in: a plain tap on the empty fourth button, and the "edit" action of the
 * drink dialog. Dialogs are found by their fragment tags.
 */
package com.velsadex.qwater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SetCupTest {
    @Before
    public void setUp() {
        TestSupport.resetDataController();
    }

    // Long-press a cup, pick a shape and a capacity: stored and shown; the empty slot and "edit" open the editor.
    @Test
    public void setCupFromButtonSlotAndDrinkDialog() {
        MainActivity a = TestSupport.startMain().get();
        // The second button is pad index 1 in Configs.
        a.findViewById(R.id.sib_today_drink_button2).performLongClick();
        TestSupport.idle();
        Dialog d = TestSupport.dialog(a, "SetCupDialog");
        ListView list = d.findViewById(R.id.cup_dlg_slv1);
        // getChildAt counts only the visible rows, so the adapter position 4 is offset by the
        // first visible position.
        list.getChildAt(4 - list.getFirstVisiblePosition()).performClick();
        NumberPicker np = d.findViewById(R.id.cup_dlg_snp_amount);
        // The second button holds 250 ml and the picker shows 25, so one picker step is 10 ml.
        assertEquals(25, np.getValue());
        // setValue does not notify the listener, so the test calls the change listener directly.
        // Moving from 25 to 30 means 300 ml.
        shadowOf(np).getOnValueChangeListener().onValueChange(np, 25, 30);
        // Tapping the title confirms the choice and closes the dialog.
        d.findViewById(R.id.cup_dlg_lay_title).performClick();
        TestSupport.idle();
        assertEquals(33, Configs.getPadIcon(1));
        assertEquals(300, Configs.getPadMl(1));
        assertEquals("300", ((TextView) a.findViewById(R.id.tv_today_drink_button2)).getText().toString());

        // The fourth button has no cup, so a plain tap opens the editor instead of logging a
        // drink.
        a.findViewById(R.id.sib_today_drink_button4).performClick();
        TestSupport.idle();
        TestSupport.dialog(a, "SetCupDialog").findViewById(R.id.cup_dlg_lay_title).performClick();
        TestSupport.idle();
        a.findViewById(R.id.sib_today_drink_button1).performClick();
        TestSupport.idle();
        TestSupport.dialog(a, "DrinkDialog").findViewById(R.id.drk_dlg_tv_edit).performClick();
        TestSupport.idle();
        assertNotNull(TestSupport.dialog(a, "SetCupDialog"));
    }
}
