/*
 * Checks DataController's statistics and schema upgrade against an SQLite file the test also
 * writes directly. openDb() opens the same slf.qwater database the controller uses, so its queries
 * see rows inserted by hand. setUp resets the controller singleton and reloads Configs before each
 * test, so state from one test does not reach the next.
 */
package com.velsadex.qwater;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.velsadex.slib.utils.SDateTime;
import com.velsadex.slib.widget.listview.SListViewItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataControllerTest {
    private final Context mCtx = RuntimeEnvironment.getApplication();
    /**
     * Today's day number; each row's day is placed by subtracting days from it.
     */
    private final int mToday = SDateTime.getDepoch(0);

    @Before
    public void setUp() {
        TestSupport.resetDataController();
        Configs.load(mCtx);
    }

    private DataController newUser() {
        DataController dc = DataController.getInstance(mCtx);
        dc.initUser();
        return dc;
    }

    private SQLiteDatabase openDb() {
        // The databases directory may not exist yet in a fresh Robolectric application.
        mCtx.getDatabasePath("slf.qwater").getParentFile().mkdirs();
        return SQLiteDatabase.openOrCreateDatabase(mCtx.getDatabasePath("slf.qwater"), null);
    }

    private static int[] clocks(List<SListViewItem> list) {
        return list.stream().mapToInt(i -> ((NotifyItem) i).clock).toArray();
    }

    // Records: all-time and per-day totals, and the seven days before a day (not the day itself, not another user).
    @Test
    public void recordsStatistics() {
        DataController dc = newUser();
        dc.addRecord(300, 300);
        SQLiteDatabase db = openDb();
        // Each row is user, days before today, ml and daySum. User 1's daily totals become today
        // 300, day 1 2200, day 7 500 and day 8 3000; the user -1 row must not count.
        int[][] rows = {{1, 1, 1000, 1000}, {1, 1, 1200, 2200}, {1, 7, 500, 500}, {1, 8, 3000, 3000}, {-1, 1, 9000, 9000}};
        for (int[] r : rows) {
            db.execSQL("INSERT INTO records (user, depoch, clock, ml, goal, daySum) VALUES (?, ?, ?, ?, ?, ?)",
                new Object[]{r[0], mToday - r[1], 600, r[2], 2000, r[3]});
        }
        db.close();
        // 300 + 1000 + 1200 + 500 + 3000 = 6000 ml over 4 days, a mean of 1500; the other user's
        // 9000 ml is left out.
        assertEquals(6000, dc.getAllTimeTotal());
        assertEquals(4, dc.getTotalDays());
        // Days 1 and 8 reach the 2000 goal and day 7 does not, so today's 300 ml is the third day
        // counted as met.
        assertEquals(3, dc.getAchieveDays());
        assertEquals(1500, dc.getAvgMl());
        assertEquals(3000, dc.getTopMl());
        // The week is days 1 to 7 back, so days 1 and 7 count and today and day 8 do not: mean
        // (2200 + 500) / 2 = 1350, top 2200, and only day 1 meets its goal.
        assertEquals(2, dc.getWeekTotalDays(mToday));
        assertEquals(1, dc.getWeekAchieveDays(mToday));
        assertEquals(1350, dc.getWeekAvgMl(mToday));
        assertEquals(2200, dc.getWeekTopMl(mToday));
    }

    // Upgrade: a version-1 database keeps its rows and gains created_at / updated_at.
    @Test
    public void upgradeFromVersionOneKeepsRows() {
        SQLiteDatabase db = openDb();
        // Creates the version-1 tables by hand, without the timestamp columns, so opening the
        // database through DataController must run the upgrade.
        db.execSQL("CREATE TABLE records (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, user int(11) NOT NULL, depoch int(11) NOT NULL, clock int(8) NOT NULL, ml int(8) NOT NULL, goal int(11) NOT NULL, daySum int(11) NOT NULL)");
        db.execSQL("CREATE TABLE notify (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, user int(11) NOT NULL, clock int(8) NOT NULL)");
        db.execSQL("INSERT INTO records (user, depoch, clock, ml, goal, daySum) VALUES (?, ?, ?, ?, ?, ?)",
            new Object[]{1, mToday, 600, 250, 2000, 250});
        db.execSQL("INSERT INTO notify (user, clock) VALUES (?, ?)", new Object[]{1, 700});
        db.setVersion(1);
        db.close();
        Configs.setUserId(DataController.USER_ID_ANONYMOUS);
        DataController dc = newUser();
        assertEquals(1, dc.getTodayReport().size());
        // Besides the kept 700 reminder, the list ends with a -1 entry, as the reminder list on
        // the Plan tab does.
        assertArrayEquals(new int[]{700, -1}, clocks(dc.getNotifyList()));
        dc.addRecord(100, 2000);
        // The top day becomes 250 + 100 = 350, so the new record lands in the upgraded table and
        // adds to the migrated day's sum.
        assertEquals(350, dc.getTopMl());
    }
}
