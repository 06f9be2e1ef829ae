/*
 * Checks the Today page. It shows the ml left to the goal until the goal is passed and the total
 * after that, and it shows the cup buttons' amounts. It also checks that a time tick refreshes the
 * page only when the day number changes, that the tick receiver follows pause and resume, and that
 * the top button's user strip switches Today and Records to another user's data. Pages reread
 * their data when their tab is entered again, so the tests switch tabs to refresh them.
 */
package com.velsadex.qwater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import com.velsadex.slib.utils.SDateTime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class TodayPageTest {
    /**
     * Each test sets this field after starting the main screen, because the text helper reads
     * views from it.
     */
    private MainActivity mA;

    @Before
    public void setUp() {
        TestSupport.resetDataController();
    }

    private String text(int id) {
        return ((TextView) mA.findViewById(id)).getText().toString();
    }


    // Left to the goal, then today's total once passed; the four cup buttons' ml.
    @Test
    public void todayShowsLeftThenTotalAndCups() {
        mA = TestSupport.startMain().get();
        assertEquals("Left to today's goal ", text(R.id.tv_today_title));
        // With no records, the whole 1800 ml goal is left.
        assertEquals("1800", text(R.id.tv_today_num));
        // The fourth cup slot is empty, so its label is blank.
        String[] ml = {"150", "250", "400", ""};
        int[] ids = {R.id.tv_today_drink_button1, R.id.tv_today_drink_button2, R.id.tv_today_drink_button3, R.id.tv_today_drink_button4};
        for (int i = 0; i < 4; i++) assertEquals(ml[i], text(ids[i]));
        DataController.getInstance(mA).addRecord(1000, 1800);
        TestSupport.openTab(mA, 1);
        TestSupport.openTab(mA, 0);
        // 1800 − 1000 leaves 800.
        assertEquals("800", text(R.id.tv_today_num));
        // The running total becomes 1900, which passes the 1800 goal, so the page shows the total
        // and a different title.
        DataController.getInstance(mA).addRecord(900, 1800);
        TestSupport.openTab(mA, 1);
        TestSupport.openTab(mA, 0);
        assertEquals("Drunk today ", text(R.id.tv_today_title));
        assertEquals("1900", text(R.id.tv_today_num));
    }

    // A time tick refreshes the page only once the day number has changed.
    @Test
    public void timeTickAfterMidnightRefreshesPage() throws Exception {
        ActivityController<MainActivity> c = TestSupport.startMain();
        mA = c.get();
        DataController.getInstance(mA).addRecord(500, 1800);
        mA.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        TestSupport.idle();
        // The day has not changed, so the tick does not refresh the page, and the 500 ml record is
        // not reflected yet.
        assertEquals("1800", text(R.id.tv_today_num));
        Field f = MainActivity.class.getDeclaredField("mCurDepoch");
        f.setAccessible(true);
        // The page's stored day number is set to one less than the value SDateTime returns for 0,
        // making it differ from the current day so that the next tick sees a day change.
        f.setInt(mA, SDateTime.getDepoch(0) - 1);
        mA.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        TestSupport.idle();
        // After the refresh, 1800 − 500 leaves 1300.
        assertEquals("1300", text(R.id.tv_today_num));

        // Paused, the receiver is gone; resumed, it is there once.
        c.pause();
        // Counting the receivers after pause and after resume checks both that pausing unregisters
        // the receiver and that resuming does not register a duplicate.
        assertEquals(0, basicReceivers());
        c.resume();
        assertEquals(1, basicReceivers());
    }

    private long basicReceivers() {
        // Receivers are matched by class name because the receiver is a nested class of
        // MainActivity.
        return shadowOf(mA.getApplication()).getRegisteredReceivers().stream()
                .filter(w -> w.getBroadcastReceiver().getClass().getName().endsWith("MainActivity$BasicReceiver")).count();
    }

    // The top button opens the user strip; a child's avatar switches to the child's data.
    @Test
    public void topButtonStripSwitchesToChild() {
        // On a fresh configuration the first child gets the USER_CHILD1 slot.
        assertEquals(Configs.USER_CHILD1, Configs.addChild());
        Configs.setChildName(Configs.USER_CHILD1, "Tom");
        mA = TestSupport.startMain().get();
        // The record goes to the owner, the current user until the strip switches.
        DataController.getInstance(mA).addRecord(300, 1800);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(mA.getDatabasePath("slf.qwater").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("UPDATE records SET depoch = depoch - ?", new Object[]{7}); // the owner drank last week
        db.close();
        View top = mA.findViewById(R.id.slib_avt_sib_top);
        assertEquals(View.VISIBLE, top.getVisibility());
        top.performClick();
        // The strip opens with an animation, so the clock runs on before it is checked.
        TestSupport.advance(600);
        UserSelView usv = mA.findViewById(R.id.usv_today_user_sel);
        assertTrue(usv.isShowing());
        assertEquals(View.VISIBLE, usv.getVisibility());
        mA.findViewById(R.id.usl_sib_icon1).performClick();
        TestSupport.advance(600);
        assertEquals(Configs.USER_CHILD1, Configs.getCurUser());
        // The child has no records, so the whole child goal, 1400 ml, is left.
        assertEquals("1400", text(R.id.tv_today_num));

        // On Records, the strip's owner avatar brings back the owner's week as well.
        TestSupport.openTab(mA, 2);
        // The child has no records this week.
        assertEquals("0 day", text(R.id.tv_records_days_wk));
        top.performClick();
        TestSupport.advance(600);
        // The owner's avatar is the strip's first icon, the one without a number.
        mA.findViewById(R.id.usv_records_user_sel).findViewById(R.id.usl_sib_icon).performClick();
        TestSupport.advance(600);
        assertEquals("1 day", text(R.id.tv_records_days_wk));
    }
}
