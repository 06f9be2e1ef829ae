/*
 * Takes the Me tab's SetUserDialog through adding, naming, giving an icon to and removing a child.
 * Configs is checked after each step, and the Me tab's child image is checked after the dialog
 * closes and queued work runs. tap() clicks a view on mA, idles and returns the dialog found by
 * tag, so mA must be set before the first tap().
 */
package com.velsadex.qwater;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.velsadex.slib.activity.STextInputActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FamilyTest {
    private MainActivity mA;

    @Before
    public void setUp() {
        TestSupport.resetDataController();
    }

    // Me avatar: add a child, name it on the text input screen, pick an icon, remove it.
    @Test
    public void addNameIconRemoveChild() {
        mA = TestSupport.startMain().get();
        TestSupport.openTab(mA, 3);
        Dialog d = tap(R.id.lay_me_avatar, "SetUserDialog");
        d.findViewById(R.id.usr_dlg_lay_add).performClick();
        assertEquals(1, Configs.getChildNum());
        d.findViewById(R.id.usr_dlg_lay_child_name).performClick();
        // Robolectric does not start the text input screen, so the recorded intent is built into
        // an activity here; the name is stored after its OK button is clicked.
        STextInputActivity input = Robolectric.buildActivity(STextInputActivity.class,
                shadowOf(mA).getNextStartedActivity()).setup().get();
        ((EditText) input.findViewById(com.velsadex.slib.R.id.slib_ti_et_text)).setText("Amy");
        input.findViewById(com.velsadex.slib.R.id.slib_ti_btn_ok).performClick();
        assertEquals("Amy", Configs.getChildName(1));
        d.findViewById(R.id.usr_dlg_iv_child_icon3).performClick();
        // The third icon view stores index 2, so icon indices count from 0.
        assertEquals(2, Configs.getChildIcon(1));
        d.findViewById(R.id.usr_dlg_lay_title).performClick();
        d.findViewById(R.id.usr_dlg_lay_title).performClick();
        TestSupport.idle();
        assertEquals(View.VISIBLE, mA.findViewById(R.id.iv_me_child1).getVisibility());

        d = tap(R.id.lay_me_avatar, "SetUserDialog");
        d.findViewById(R.id.usr_dlg_lay_child1).performClick();
        d.findViewById(R.id.usr_dlg_stb_child_remove).performClick();
        // Removal takes the remove button and then the confirm button; the child count drops to 0
        // straight away, before the dialog closes.
        d.findViewById(R.id.usr_dlg_stb_confirm).performClick();
        assertEquals(0, Configs.getChildNum());
        d.findViewById(R.id.usr_dlg_lay_title).performClick();
        TestSupport.idle();
        assertEquals(View.GONE, mA.findViewById(R.id.iv_me_child1).getVisibility());
    }

    private Dialog tap(int id, String tag) {
        mA.findViewById(id).performClick();
        TestSupport.idle();
        return TestSupport.dialog(mA, tag);
    }
}
