/*
 * Checks the day-number and clock helpers against two default time zones, and the child-slot rules
 * kept in Configs. The time zone is global to the JVM, so it is restored in a finally block.
 */
package com.velsadex.qwater;

import static org.junit.Assert.assertEquals;

import com.velsadex.slib.utils.SDateTime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    @Before
    public void setUp() {
        TestSupport.resetDataController();
    }

    // Day number, clock and weekday follow the default time zone (1700000000 = Tue 2023-11-14 22:13:20 UTC).
    @Test
    public void dayClockWeekdayFollowTimeZone() {
        TimeZone old = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
            // 1700000000 / 86400 = 19675.9, so the day number is 19675 in UTC.
            assertEquals(19675, SDateTime.getDepoch(1700000000));
            // The clock is in minutes after midnight: 22:13 is 1333.
            assertEquals(22 * 60 + 13, SDateTime.getClock(1700000000));
            // Tuesday maps to 1, so the weekday numbering starts with Monday at 0.
            assertEquals(1, SDateTime.getDepochWeekday(19675));
            // At UTC+8, 22:13 becomes 06:13 on the next day, Wednesday, which is day 19676 and
            // weekday 2.
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
            assertEquals(19676, SDateTime.getDepoch(1700000000));
            assertEquals(6 * 60 + 13, SDateTime.getClock(1700000000));
            assertEquals(2, SDateTime.getDepochWeekday(19676));
            // Day 19680 is four days later, a Sunday, which maps to 6.
            assertEquals(6, SDateTime.getDepochWeekday(19680));
            // 373 = 6 × 60 + 13, formatted with a leading zero.
            assertEquals("06:13", SDateTime.getClockString(RuntimeEnvironment.getApplication(), 373));
        } finally {
            TimeZone.setDefault(old);
        }
    }

    // Child slots: lowest free slot, -1 when full, removal resets the current user, strip index mapping.
    @Test
    public void childSlots() {
        assertEquals(1, Configs.addChild());
        assertEquals(2, Configs.addChild());
        assertEquals(3, Configs.addChild());
        // Slots 1 to 3 are taken, so no slot is left.
        assertEquals(-1, Configs.addChild());
        Configs.setCurUser(3);
        // Removing a slot that is not the current user leaves the current user alone.
        Configs.removeChild(2);
        assertEquals(3, Configs.getCurUser());
        assertEquals(2, Configs.getChildNum());
        // Strip positions skip the freed slot 2, so position 1 maps to slot 3.
        assertEquals(1, Configs.getChildUserIndex(0));
        assertEquals(3, Configs.getChildUserIndex(1));
        Configs.removeChild(3);
        assertEquals(Configs.USER_ME, Configs.getCurUser());
        Configs.removeChild(1);
        Configs.addChild();
        Configs.addChild();
        assertEquals(3, Configs.addChild());
        Configs.removeChild(1);
        assertEquals(2, Configs.getChildUserIndex(0));
        assertEquals(3, Configs.getChildUserIndex(1));
        // The freed slot 1 is handed out again ahead of nothing higher, and the strip positions
        // shift to make room for it.
        assertEquals(1, Configs.addChild());
        assertEquals(2, Configs.getChildUserIndex(1));
        assertEquals(3, Configs.getChildUserIndex(2));
    }
}
