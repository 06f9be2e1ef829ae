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
        mCtx.getDatabasePath("slf.qwater").getParentFile().mkdirs();
        return SQLiteDatabase.openOrCreateDatabase(mCtx.getDatabasePath("slf.qwater"), null);
    }

    private static int[] clocks(List<SListViewItem> list) {
        return list.stream().mapToInt(i -> ((NotifyItem) i).clock).toArray();
    }

    // Reminders: eight defaults, a taken minute moves on (wrapping past 23:59), at most 12 rows.
    @Test
    public void remindersDefaultsCollisionsAndLimit() {
        DataController dc = newUser();
        assertArrayEquals(new int[]{500, 600, 680, 845, 930, 1010, 1075, 1260, -1}, clocks(dc.getNotifyList()));
        assertEquals(NotifyItem.ITEM_TYPE_ADD, dc.getNotifyList().get(8).ViewType);
        dc.addNotify(500);
        dc.addNotify(1439);
        dc.addNotify(1439);
        dc.updateNotify(600, 1260);
        assertArrayEquals(new int[]{0, 500, 501, 600, 601, 680, 845, 930, 1010, 1075, 1439, -1}, clocks(dc.getNotifyList()));
        dc.addNotify(2);
        dc.addNotify(3);
        List<SListViewItem> full = dc.getNotifyList();
        assertEquals(12, full.size());
        assertEquals(NotifyItem.ITEM_TYPE_NORMAL, full.get(11).ViewType);
    }

    // Records: running daySum, removal mends the user's later rows, totals and the seven days before a day.
    @Test
    public void recordsRunningSumsAndStatistics() {
        DataController dc = newUser();
        dc.addRecord(250, 300);
        dc.addRecord(300, 300);
        assertEquals(550, dc.getTopMl());
        DayReportItem first = (DayReportItem) dc.getTodayReport().stream().filter(i -> ((DayReportItem) i).ml == 250).findFirst().get();
        dc.removeRecord(first.id, first.depoch, first.ml, first.createdAt);
        assertEquals(1, dc.getTodayReport().size());
        assertEquals(300, dc.getTopMl());

        SQLiteDatabase db = openDb();
        int[][] rows = {{1, 1, 1000, 1000}, {1, 1, 1200, 2200}, {1, 7, 500, 500}, {1, 8, 3000, 3000}, {-1, 1, 9000, 9000}};
        for (int[] r : rows) {
            db.execSQL("INSERT INTO records (user, depoch, clock, ml, goal, daySum) VALUES (?, ?, 600, ?, 2000, ?)",
                new Object[]{r[0], mToday - r[1], r[2], r[3]});
        }
        db.close();
        assertEquals(6000, dc.getAllTimeTotal());
        assertEquals(4, dc.getTotalDays());
        assertEquals(3, dc.getAchieveDays());
        assertEquals(1500, dc.getAvgMl());
        assertEquals(3000, dc.getTopMl());
        assertEquals(2, dc.getWeekTotalDays(mToday));
        assertEquals(1, dc.getWeekAchieveDays(mToday));
        assertEquals(1350, dc.getWeekAvgMl(mToday));
        assertEquals(2200, dc.getWeekTopMl(mToday));
    }

    // Upgrade: a version-1 database keeps its rows and gains created_at / updated_at.
    @Test
    public void upgradeFromVersionOneKeepsRows() {
        SQLiteDatabase db = openDb();
        db.execSQL("CREATE TABLE records (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, user int(11) NOT NULL, depoch int(11) NOT NULL, clock int(8) NOT NULL, ml int(8) NOT NULL, goal int(11) NOT NULL, daySum int(11) NOT NULL)");
        db.execSQL("CREATE TABLE notify (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, user int(11) NOT NULL, clock int(8) NOT NULL)");
        db.execSQL("INSERT INTO records (user, depoch, clock, ml, goal, daySum) VALUES (1, ?, 600, 250, 2000, 250)", new Object[]{mToday});
        db.execSQL("INSERT INTO notify (user, clock) VALUES (1, 700)");
        db.setVersion(1);
        db.close();
        Configs.setUserId(DataController.USER_ID_ANONYMOUS);
        DataController dc = newUser();
        assertEquals(1, dc.getTodayReport().size());
        assertArrayEquals(new int[]{700, -1}, clocks(dc.getNotifyList()));
        dc.addRecord(100, 2000);
        assertEquals(350, dc.getTopMl());
    }
}
