/*
 * Keeps the water-intake app's local database, with one row per drink in records and one row per
 * reminder time in notify, and computes the statistics, notifications and widget content built
 * from it. A single lazily created instance owns the database handle and a table of user slots
 * (main user plus three children) that maps each slot to the user id stored in rows. mCurUser
 * picks the slot that every per-user query and edit uses, so initUser must have filled the slots
 * before those queries return anyone's data. Each drink row stores the running day total and the
 * goal in force at that moment; the achievement and top-day statistics read these back, and
 * removeRecord repairs them. The static checkForNotification compares the current minute of day
 * with stored reminder clocks and sends alerts, while the widget helpers send update broadcasts
 * and serialize today's goal and total as JSON.
 */
package com.velsadex.qwater;

import android.app.Notification;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.velsadex.slib.android.SBuild;
import com.velsadex.slib.android.SNotification;
import com.velsadex.slib.android.SNotifySounds;
import com.velsadex.slib.android.SShare;
import com.velsadex.slib.android.SWidgets;
import com.velsadex.slib.platform.SDCBase;
import com.velsadex.slib.utils.SDateTime;
import com.velsadex.slib.widget.listview.SListViewItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Data layer built on SDCBase; every query goes through the inherited mDb handle, and each access
 * is wrapped in synchronized(this) so threads sharing the one instance do not interleave their
 * database calls.
 */
class DataController extends SDCBase {
    /**
     * Held for the life of the process; getInstance creates it on first use without any locking.
     */
    private static DataController sDataController = null;
    private static final String TAG = "DataController";
    private static final boolean DEBUG = false;

    /**
     * Id written into rows for the main user when no user id has been stored yet; see initUser.
     */
    static final int USER_ID_ANONYMOUS = 1;
    /**
     * Fixed negative ids for the three child slots, kept apart from the main id, which initUser
     * only takes from Configs when it is not negative.
     */
    static final int USER_ID_CHILD1 = -1;
    static final int USER_ID_CHILD2 = -2;
    static final int USER_ID_CHILD3 = -3;

    private static final String TBL_RECORDS = "records";
    private static final String TBL_NOTIFY = "notify";

    /**
     * Database name, schema version 2 and the CREATE statements for both tables. In records each
     * row is one drink: depoch is the day, clock the minute of day, ml the amount, goal the target
     * in force when it was logged, and daySum the running total for that user and day including
     * this drink. The last TableEntry group lists created_at and updated_at for both tables,
     * columns the create statements already contain.
     */
    private final DbInfo DB_INFO = new DbInfo("slf.qwater",
        2,
        new TableEntry[]{ //array of CREATE TABLE statement
            new TableEntry(TBL_RECORDS, "id INTEGER " + "PRIMARY KEY AUTOINCREMENT" + " NOT NULL" +
                ", user int(11) NOT NULL" +
                ", depoch int(11) NOT NULL" +
                ", clock int(8) NOT NULL" +
                ", ml int(8) NOT NULL" +
                ", goal int(11) NOT NULL" +
                ", daySum int(11) NOT NULL" +
                ", created_at int(11) NULL DEFAULT 0" +
                ",updated_at int(11) NULL DEFAULT 0"
            ),
            new TableEntry(TBL_NOTIFY, "id INTEGER " + "PRIMARY KEY AUTOINCREMENT" + " NOT NULL" +
                ", user int(11) NOT NULL" +
                ", clock int(8) NOT NULL" +
                ", created_at int(11) NULL DEFAULT 0" +
                ",updated_at int(11) NULL DEFAULT 0"
            ),
        },
        new IndexEntry[]{ //array of CREATE INDEX statement
        },
        new TableEntry[][]{ //array of array of TableEntry
            new TableEntry[]{
                new TableEntry(TBL_RECORDS, "created_at int(11) NULL DEFAULT 0"),
                new TableEntry(TBL_RECORDS, "updated_at int(11) NULL DEFAULT 0"),
                new TableEntry(TBL_NOTIFY, "created_at int(11) NULL DEFAULT 0"),
                new TableEntry(TBL_NOTIFY, "updated_at int(11) NULL DEFAULT 0"),
            }
        },
        new IndexEntry[][]{ //array of array of IndexEntry
        }
    );

    /**
     * Returns the schema held in DB_INFO to the base class.
     */
    @Override
    protected DbInfo getDbInfo() {
        return DB_INFO;
    }

    /**
     * With a null context the constructor leaves mDb unset and every user slot at 0; getInstance
     * later opens the database, but the slots stay 0 until initUser runs.
     */
    private DataController(Context context) {
        log("new data controller");
        if(context == null) return;
        initDb(context);
        // A process started by a widget, the service or a worker reads the same user slots.
        initUser();
    }

    /**
     * Returns the shared instance and reopens the database whenever mDb is null, which is the case
     * when the first call passed a null context.
     */
    static DataController getInstance(Context context) {
        if(sDataController == null) {
            sDataController = new DataController(context);
        }

        if(sDataController.mDb == null) {
            sDataController.initDb(context);
        }

        return sDataController;
    }

    /**
     * Slot index (0 for the main user, 1 to 3 for children) rather than a user id; mUserId
     * converts it to the id stored in rows.
     */
    private int mCurUser = 0;
    private final int[] mUserId = new int[Configs.USER_MAX]; //mUserId[0] is main user id, mUserId[1] is index 1 child, mUserId[2] is index 2 child, mUserId[3] is index 3 child

    /**
     * Fills mUserId from Configs and restores the selected slot. A negative stored id means no
     * main user exists yet, so slot 0 gets the anonymous id with default reminders, and that id is
     * saved for later runs.
     */
    void initUser() {
        int userId = Configs.getUserId();

        if(userId < 0) {
            // addUser also deletes any rows already stored under this id before seeding the
            // default reminders.
            addUser(Configs.USER_ME, USER_ID_ANONYMOUS);
            Configs.setUserId(USER_ID_ANONYMOUS);
        } else {
            setUserId(Configs.USER_ME, userId);
        }

        // Child slots always map to the fixed negative ids, whatever Configs holds for them.
        setUserId(Configs.USER_CHILD1, USER_ID_CHILD1);
        setUserId(Configs.USER_CHILD2, USER_ID_CHILD2);
        setUserId(Configs.USER_CHILD3, USER_ID_CHILD3);

        // An out-of-range saved slot is ignored by setCurUser, leaving mCurUser at its previous
        // value.
        setCurUser(Configs.getCurUser());
    }

    /**
     * Only updates the in-memory slot; unlike addUser it touches no rows.
     */
    private void setUserId(int idx, int userId) {
        if(idx < 0 || idx >= Configs.USER_MAX) return;

        mUserId[idx] = userId;
    }

    /**
     * Binds a slot to a user id and resets that user's data: all drink and reminder rows for the
     * id are deleted, then one reminder per INIT_NOTIFY_CLOCKS entry is inserted. Calling it for
     * an id that already has history erases that history.
     */
    void addUser(int idx, int userId) {
        if(idx < 0 || idx >= Configs.USER_MAX) return;

        mUserId[idx] = userId;
        synchronized (this) {
            mDb.table(TBL_RECORDS).where("user", "=", ""+userId).delete();
            mDb.table(TBL_NOTIFY).where("user", "=", ""+userId).delete();

            List<HashMap<String,String>> list = new ArrayList<>();
            for(int clock : INIT_NOTIFY_CLOCKS) {
                HashMap<String,String> map = new HashMap<>();
                map.put("user", ""+userId);
                map.put("clock", ""+clock);
                list.add(map);
            }
            mDb.table(TBL_NOTIFY).insert(list);
        }
    }

    /**
     * Deletes every drink and reminder row of the slot's user id. Slot 0 is rejected by idx <= 0,
     * so the main user cannot be removed this way, and the slot keeps its id in mUserId.
     */
    void removeUser(int idx) {
        if(idx <= 0 || idx >= Configs.USER_MAX) return;

        int userId = mUserId[idx];
        synchronized (this) {
            mDb.table(TBL_RECORDS).where("user", "=", ""+userId).delete();
            mDb.table(TBL_NOTIFY).where("user", "=", ""+userId).delete();
        }
    }

    /**
     * Out-of-range values are ignored rather than clamped.
     */
    void setCurUser(int user) {
        if(user < 0 || user >= Configs.USER_MAX) return;

        mCurUser = user;
    }

    /**
     * Builds list items for today's drinks of the current slot, ordered by minute of day.
     */
    List<SListViewItem> getTodayReport() {
        // Falls back to the main user's slot when mCurUser is out of range; the per-user methods
        // below repeat this guard before indexing mUserId.
        if(mCurUser < 0 || mCurUser >= Configs.USER_MAX) mCurUser = 0;
        int userId = mUserId[mCurUser];
        int today = SDateTime.getDepoch(0);
        List<HashMap<String,String>> list;
        synchronized (this) {
            list = mDb.table(TBL_RECORDS).where("user", "=", "" + userId).where("depoch", "=", "" + today).orderBy("clock", "asc").get();
        }

        List<SListViewItem> itemList = new ArrayList<>();
        for(int i = 0; i < list.size(); i ++) {
            HashMap<String,String> map = list.get(i);
            // A row with a missing or non-numeric field is skipped, so the list can be shorter
            // than the row count.
            try {
                DayReportItem dayReportItem = new DayReportItem();
                dayReportItem.id = Integer.parseInt(mapGet(map,"id"));
                dayReportItem.depoch = Integer.parseInt(mapGet(map,"depoch"));
                dayReportItem.clock = Integer.parseInt(mapGet(map,"clock"));
                dayReportItem.ml = Integer.parseInt(mapGet(map,"ml"));
                dayReportItem.createdAt = Integer.parseInt(mapGet(map,"created_at"));
                itemList.add(dayReportItem);
            } catch (Exception e) {
                log("Exception:" + e.getMessage());
            }
        }
        return itemList;
    }

    /**
     * Sum of today's ml for the current slot's user; the notification text and widget JSON both
     * read it.
     */
    int getTodayTotal() {
        if(mCurUser < 0 || mCurUser >= Configs.USER_MAX) mCurUser = 0;
        int userId = mUserId[mCurUser];
        int today = SDateTime.getDepoch(0);
        synchronized (this) {
            return mDb.table(TBL_RECORDS).where("user", "=", "" + userId).where("depoch", "=", "" + today).sum("ml");
        }
    }

    /**
     * Logs one drink for the current slot; amounts of zero or less are dropped.
     */
    void addRecord(int ml, int goal) {
        if(ml <= 0) return;

        if(mCurUser < 0 || mCurUser >= Configs.USER_MAX) mCurUser = 0;
        int userId = mUserId[mCurUser];
        int today = SDateTime.getDepoch(0);
        int clock = SDateTime.getClock(SDateTime.getEpochTime());
        // The existing total is read and the new row inserted under one lock, so two adds on this
        // instance cannot compute the same daySum. Example: 500 ml already logged today and ml 250
        // gives daySum 750.
        synchronized (this) {
            int daySum = mDb.table(TBL_RECORDS).where("user", "=", "" + userId).where("depoch", "=", "" + today).sum("ml") + ml;

            HashMap<String,String> map = new HashMap<>();
            map.put("user", ""+userId);
            map.put("depoch", ""+today);
            map.put("clock", ""+clock);
            map.put("ml", ""+ml);
            // The goal is stored per row, so achievement counts compare each row's running total
            // with the goal that applied when it was logged.
            map.put("goal", ""+goal);
            map.put("daySum", ""+daySum);
            mDb.table(TBL_RECORDS).insert(map);
        }
    }

    /**
     * Deletes the drink with this id, then subtracts its ml from the daySum of the current user's
     * rows for that day whose created_at is at or after createdAt, keeping the running totals in
     * step. Example: drinks of 200, 300 and 250 ml carry daySum 200, 500 and 750; removing the 300
     * leaves the last row at 450.
     */
    void removeRecord(int id, int depoch, int ml, int createdAt) {
        synchronized (this) {
            mDb.table(TBL_RECORDS).where("id", "=", "" + id).delete();
        }

        //then we want to update daySum of the user's newer records of depoch
        List<String> selCol = new ArrayList<>();
        selCol.add("id");
        selCol.add("daySum");

        List<HashMap<String,String>> list;
        synchronized (this) {
            // Only id and daySum are fetched, since they are all the update below needs.
            list = mDb.table(TBL_RECORDS).where("user", "=", "" + mUserId[mCurUser]).where("depoch", "=", "" + depoch).where("created_at", ">=", "" + createdAt).get(selCol);
        }

        if(list == null || list.size() <= 0) return;

        log("removeRecord list " + list.size());
        for(HashMap<String,String> map : list) {
            try {
                int recordId = Integer.parseInt(mapGet(map,"id"));
                int daySumNow = Integer.parseInt(mapGet(map,"daySum"));
                // Rows whose daySum is not above ml are left as they are, so this step never takes
                // a total to zero or below.
                if(daySumNow > ml) {
                    HashMap<String,String> mapUpdate = new HashMap<>();
                    mapUpdate.put("daySum",""+(daySumNow-ml));

                    synchronized (this) {
                        mDb.table(TBL_RECORDS).where("id", "=", "" + recordId).update(mapUpdate);
                    }
                }
            } catch (Exception e) {
                log("Exception: " + e.getMessage());
            }
        }
    }

    /**
     * Zero days or less returns -1 before the division, so callers must treat -1 as no level
     * rather than as an index.
     */
    static int getWaterBalanceLevel(int totalMl, int days) {
        if(days <= 0) {
            return -1;
        }
        // Integer average per day: below 1000 ml gives level 0, 1000 to 1999 gives 1, and from
        // 2000 each further full 500 ml adds one. Example: 9000 ml over 3 days averages 3000, so 2
        // + 1000 / 500 = 4, while an average of 2499 stays at 2.
        int avgMl = totalMl / days;
        if(avgMl < 1000) {
            return 0;
        } else if(avgMl < 2000) {
            return 1;
        }
        return 2 + (avgMl - 2000) / 500;
    }

    /**
     * Number of distinct days with at least one drink for the current user.
     */
    int getTotalDays() {
        if(mCurUser < 0 || mCurUser >= Configs.USER_MAX) mCurUser = 0;
        int userId = mUserId[mCurUser];
        synchronized (this) {
            return mDb.table(TBL_RECORDS).where("user", "=", "" + userId).distinct().count("depoch");
        }
    }

    /**
     * Sum of ml over every day for the current user.
     */
    int getAllTimeTotal() {
        if(mCurUser < 0 || mCurUser >= Configs.USER_MAX) mCurUser = 0;
        int userId = mUserId[mCurUser];
        synchronized (this) {
            return mDb.table(TBL_RECORDS).where("user", "=", "" + userId).sum("ml");
        }
    }

    /**
     * Counts distinct days where at least one row's running total reached that row's goal, so a
     * day counts once as soon as any drink crossed the target.
     */
    int getAchieveDays() {
        if(mCurUser < 0 || mCurUser >= Configs.USER_MAX) mCurUser = 0;
        int userId = mUserId[mCurUser];
        synchronized (this) {
            return mDb.table(TBL_RECORDS).where("user", "=", "" + userId).where("daySum >= goal").distinct().count("depoch");
        }
    }

    /**
     * Mean per logged day, not per calendar day, since days without drinks are not in the divisor.
     * Example: 7000 ml over 3 logged days gives 2333; with no rows the result is 0.
     */
    int getAvgMl() {
        if(mCurUser < 0 || mCurUser >= Configs.USER_MAX) mCurUser = 0;
        int userId = mUserId[mCurUser];
        synchronized (this) {
            int sum = mDb.table(TBL_RECORDS).where("user", "=", "" + userId).sum("ml");
            int days = mDb.table(TBL_RECORDS).where("user", "=", "" + userId).distinct().count("depoch");
            if(days <= 0) return 0;
            else return sum / days;
        }
    }

    /**
     * Largest running total on any row, which equals the biggest single-day total as long as
     * daySum stays in step with the day's drinks.
     */
    int getTopMl() {
        if(mCurUser < 0 || mCurUser >= Configs.USER_MAX) mCurUser = 0;
        int userId = mUserId[mCurUser];
        synchronized (this) {
            return mDb.table(TBL_RECORDS).where("user", "=", "" + userId).max("daySum");
        }
    }

    /**
     * Distinct logged days in the seven days before depoch, excluding depoch itself; the other
     * week methods use the same window. Example: depoch 100 covers days 93 to 99.
     */
    int getWeekTotalDays(int depoch) {
        if(mCurUser < 0 || mCurUser >= Configs.USER_MAX) mCurUser = 0;
        int userId = mUserId[mCurUser];
        synchronized (this) {
            return mDb.table(TBL_RECORDS).where("user", "=", ""+userId).where("depoch",">=",""+(depoch-7)).where("depoch","<",""+depoch).distinct().count("depoch");
        }
    }

    /**
     * Same seven-day window, counting the days on which some row met its goal.
     */
    int getWeekAchieveDays(int depoch) {
        if(mCurUser < 0 || mCurUser >= Configs.USER_MAX) mCurUser = 0;
        int userId = mUserId[mCurUser];
        synchronized (this) {
            return mDb.table(TBL_RECORDS).where("user", "=", "" + userId).where("daySum >= goal").where("depoch",">=",""+(depoch-7)).where("depoch","<",""+depoch).distinct().count("depoch");
        }
    }

    /**
     * Averages only over logged days inside the window, and gives 0 when there are none.
     */
    int getWeekAvgMl(int depoch) {
        if(mCurUser < 0 || mCurUser >= Configs.USER_MAX) mCurUser = 0;
        int userId = mUserId[mCurUser];
        synchronized (this) {
            int sum = mDb.table(TBL_RECORDS).where("user", "=", ""+userId).where("depoch",">=",""+(depoch-7)).where("depoch","<",""+depoch).sum("ml");
            int days = mDb.table(TBL_RECORDS).where("user", "=", "" + userId).where("depoch",">=",""+(depoch-7)).where("depoch","<",""+depoch).distinct().count("depoch");
            if(days <= 0) return 0;
            else return sum / days;
        }
    }

    /**
     * Highest running total inside the seven-day window.
     */
    int getWeekTopMl(int depoch) {
        if(mCurUser < 0 || mCurUser >= Configs.USER_MAX) mCurUser = 0;
        int userId = mUserId[mCurUser];
        synchronized (this) {
            return mDb.table(TBL_RECORDS).where("user", "=", ""+userId).where("depoch",">=",""+(depoch-7)).where("depoch","<",""+depoch).max("daySum");
        }
    }

    /**
     * Counts whole days since the earliest created_at in records across all users, regardless of
     * the current slot.
     */
    int getWithYouDays() {
        String val;
        synchronized (this) {
            val = mDb.table(TBL_RECORDS).where("created_at", ">", "0").orderBy("created_at", "asc").value("created_at");
        }
        int now = SDateTime.getEpochTime();
        int start = 0;
        try {
            start = Integer.parseInt(val);
        } catch (Exception e) {
            log("Exception: " + e.getMessage());
        }
        // When the query yields nothing parseable, start stays 0 and the method returns 0.
        if(start > 0) {
            // Integer division by 86400 seconds counts completed days, and a start in the future
            // is clamped to 0. Example: a first record 200000 seconds ago gives 2.
            int days = (now - start) / 86400;
            return days >= 0 ? days : 0;
        }
        return 0;
    }

    /**
     * Minutes since midnight; addUser seeds one reminder row per entry for each newly added user.
     */
    private static final int[] INIT_NOTIFY_CLOCKS = new int[] {500, 600, 680, 845, 930, 1010, 1075, 1260}; //8:20 10:00 11:20 14:05 15:30 16:50 17:55 21:00

    /**
     * Returns the current user's reminders in clock order, at most NOTIFY_MAX of them, followed by
     * one add-button item while there is room for another.
     */
    List<SListViewItem> getNotifyList() {
        if(mCurUser < 0 || mCurUser >= Configs.USER_MAX) mCurUser = 0;
        int userId = mUserId[mCurUser];
        List<SListViewItem> items = new ArrayList<>();

        List<HashMap<String,String>> list;
        synchronized (this) {
            list = mDb.table(TBL_NOTIFY).where("user", "=", ""+userId).orderBy("clock", "asc").get();
        }

        for(HashMap<String,String> map : list) {
            try {
                int clock = Integer.parseInt(mapGet(map, "clock"));
                NotifyItem item = new NotifyItem(NotifyItem.ITEM_TYPE_NORMAL);
                item.clock = clock;
                items.add(item);
            } catch (Exception e) {
                // Unparsable clocks are skipped and do not count towards the cap.
                log("wrong notify clock value");
                continue;
            }

            if(items.size() >= NOTIFY_MAX) {
                break;
            }
        }

        // With 12 reminders listed, the add item is left out.
        if(items.size() < NOTIFY_MAX) {
            items.add(new NotifyItem(NotifyItem.ITEM_TYPE_ADD));
        }

        return items;
    }

    /**
     * Inserts a reminder for the current user and moves it to the next free minute when the clock
     * is taken, so each user's clocks stay distinct; updateNotify and removeNotify rely on that to
     * address a row by user and clock. Example: with 600 and 601 taken, a request for 600 is
     * stored as 602.
     */
    void addNotify(int clock) {
        if(mCurUser < 0 || mCurUser >= Configs.USER_MAX) mCurUser = 0;
        int userId = mUserId[mCurUser];

        synchronized (this) {
            //collision rejection
            while (mDb.table(TBL_NOTIFY).where("user", "=", "" + userId).where("clock", "=", "" + clock).value("clock") != null) {
                clock += 1;
                // Wraps past the last minute of the day to midnight, so a request for 1439 with
                // 1439 taken lands on 0.
                if(clock >= 24 * 60) clock = 0;
            }

            HashMap<String,String> map = new HashMap<>();
            map.put("user", "" + userId);
            map.put("clock", "" + clock);
            mDb.table(TBL_NOTIFY).insert(map);
        }
    }

    /**
     * Moves the reminder at oldClock to newClock, searching forward for a free minute the same way
     * addNotify does.
     */
    void updateNotify(int newClock, int oldClock) {
        // An unchanged time keeps the row where it is.
        if(newClock == oldClock) return;
        if(mCurUser < 0 || mCurUser >= Configs.USER_MAX) mCurUser = 0;
        int userId = mUserId[mCurUser];

        synchronized (this) {
            //collision rejection
            while (mDb.table(TBL_NOTIFY).where("user", "=", "" + userId).where("clock", "=", "" + newClock).value("clock") != null) {
                newClock += 1;
                // Skips oldClock, since the row being moved still occupies it. Example: oldClock
                // 600 and newClock 599 with 599 taken continues at 601.
                if(newClock == oldClock) newClock += 1;
                if(newClock >= 24 * 60) newClock = 0;
            }

            HashMap<String,String> map = new HashMap<>();
            map.put("clock", ""+newClock);
            // Updates the row for this user at oldClock, the clock the caller passes in as the
            // reminder's current time.
            mDb.table(TBL_NOTIFY).where("user", "=", "" + userId).where("clock", "=", "" + oldClock).update(map);
        }
    }

    /**
     * Deletes the current user's reminder at this clock.
     */
    void removeNotify(int clock) {
        if(mCurUser < 0 || mCurUser >= Configs.USER_MAX) mCurUser = 0;
        int userId = mUserId[mCurUser];

        synchronized (this) {
            mDb.table(TBL_NOTIFY).where("user", "=", "" + userId).where("clock", "=", "" + clock).delete();
        }
    }

    /**
     * For each user slot, finds the earliest reminder clock in the inclusive range clockFrom to
     * clockTo across all users' rows, and leaves -1 for slots with none. Rows are matched to slots
     * by comparing the row's user column with the slot's id as text.
     */
    private int[] getNotifyClock(int clockFrom, int clockTo) {
        log("getNotifyClock clock " + clockFrom + "," + clockTo);
        List<HashMap<String,String>> list;
        synchronized (this) {
            list = mDb.table(TBL_NOTIFY).where("clock", ">=", "" + clockFrom).where("clock", "<=", "" + clockTo).orderBy("clock", "asc").distinct().get();
        }

        int[] arrNotifyClock = new int[Configs.USER_MAX];
        for(int i = 0; i < Configs.USER_MAX; i ++) arrNotifyClock[i] = -1;
        if(list != null) {
            for (HashMap<String, String> map : list) {
                String szUser = mapGet(map, "user");
                log("szUser " + szUser);
                for (int i = 0; i < Configs.USER_MAX; i++) {
                    log("szUser check " + szUser + " vs " + i + "/" + mUserId[i]);
                    // Slots still at 0 were never given an id and are passed over; the
                    // arrNotifyClock[i] < 0 test keeps the first clock found, which is the
                    // earliest because rows come in ascending order.
                    if (arrNotifyClock[i] < 0 && mUserId[i] != 0 && szUser.equals("" + mUserId[i])) {
                        try {
                            arrNotifyClock[i] = Integer.parseInt(mapGet(map, "clock"));
                            log("arrNotifyClock[i] " + arrNotifyClock[i]);
                        } catch (Exception e) {
                            log(e.getMessage());
                        }
                    }
                }
            }
        }

        return arrNotifyClock;
    }

    /**
     * Text for the foreground notification. Example: goal 2000 with 1500 ml logged gives the
     * today_left string, then 500, then the ml unit; at or over the goal the total is shown
     * instead.
     */
    private static String getServiceNotifyContent(Context context) {
        if(context == null) return "";
        int todayGoal = Configs.getCurUserGoal();
        int todayMl = getInstance(context).getTodayTotal();
        String content;
        if(todayMl < todayGoal) {
            content = context.getString(R.string.today_left) + (todayGoal - todayMl);
        } else {
            content = context.getString(R.string.today_pass) + todayMl;
        }
        content += context.getString(R.string.ml);
        return content;
    }

    /**
     * Builds the foreground notification without posting it; the custom layout carries the
     * progress text and a close button wired in setupNotifyRemoteViews.
     */
    Notification getServiceNotification(Context context) {
        if(context == null) return null;

        SNotification sNotification = new SNotification(context, R.drawable.ic_notification, R.drawable.ic_notification_large);
        String title = context.getString(R.string.app_name);
        String content = DataController.getServiceNotifyContent(context);
        String bigContent = "";

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_foreground);
        setupNotifyRemoteViews(context, remoteViews, content);

        return sNotification.get(title, bigContent, MainActivity.class, remoteViews);
    }

    /**
     * Reposts the notification with the current text, and does nothing when the foreground
     * notification is turned off in Configs.
     */
    static void updateServiceNotification(Context context) {
        if(!Configs.isForegroundNotifyEnabled()) return;
        if(context == null) return;

        SNotification sNotification = new SNotification(context, R.drawable.ic_notification, R.drawable.ic_notification_large);
        String content = DataController.getServiceNotifyContent(context);
        String title = context.getString(R.string.app_name);

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_foreground);
        setupNotifyRemoteViews(context, remoteViews, content);

        sNotification.send(title, content, remoteViews, MainActivity.class);
    }

    /**
     * The close icon sends a broadcast carrying MainService's stop action and this package's name
     * as an extra. FLAG_IMMUTABLE only exists from API 23, so older versions get
     * FLAG_UPDATE_CURRENT instead.
     */
    private static void setupNotifyRemoteViews(Context context, RemoteViews remoteViews, String content) {
        remoteViews.setTextViewText(R.id.ntf_tv_content, content);

        Intent intent = new Intent(MainService.ACTION_STOP_FOREGROUND_SERVCIE);
        log("setupNotifyRemoteViews getPackageName " + context.getPackageName());
        intent.putExtra(MainService.EXTRA_FOREGROUND_PKG_NAME, context.getPackageName());
        remoteViews.setOnClickPendingIntent(R.id.ntf_iv_close, PendingIntent.getBroadcast(context, 0, intent, SBuild.isMarshmallow() ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Sends two broadcasts: the app's own update action to StandardWidgetProvider, and the
     * standard APPWIDGET_UPDATE to the library provider together with the ids of all its placed
     * widgets, which that action uses to know which widgets to redraw.
     */
    static void updateWidgets(Context context) {
        // update widget
        Intent intent = new Intent("com.velsadex.qwater.action.APPWIDGET_UPDATE");
        ComponentName componentName = new ComponentName(context, StandardWidgetProvider.class);
        // Setting the component makes the broadcast explicit, so it reaches this receiver on
        // Android versions that no longer deliver implicit broadcasts to manifest receivers.
        intent.setComponent(componentName);
        context.sendBroadcast(intent);

        Intent libIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        libIntent.setComponent(new ComponentName(context, SWidgets.Provider.class));
        libIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, AppWidgetManager.getInstance(context).getAppWidgetIds(libIntent.getComponent()));
        context.sendBroadcast(libIntent);
    }

    /**
     * Display strings with units already appended; Gson maps the field names goal and ml to JSON
     * keys in both directions.
     */
    static class WidgetData {
        String goal;
        String ml;
    }

    /**
     * Configs.load runs first, so the goal and selected slot read below come from stored settings.
     * The callback receives a JSON object with the goal line, prefixed when a child is selected,
     * and today's total, and it runs before this method returns.
     */
    static void queryWidgetJson(Context context, SWidgets.LoadJsonCallback callback) {
        Configs.load(context);
        String unitStr = context.getString(R.string.unit_ml);
        WidgetData data = new WidgetData();
        data.goal = getUserNamePrefix(context, Configs.getCurUser()) + context.getString(R.string.goal) + " " + Configs.getCurUserGoal() + unitStr;
        data.ml = getInstance(context).getTodayTotal() + unitStr;
        callback.onDone(new Gson().toJson(data));
    }

    /**
     * Parses JSON made by queryWidgetJson back into WidgetData; a parse failure returns null,
     * which callers have to handle.
     */
    static WidgetData getWidgetData(String json) {
        try {
            return new Gson().fromJson(json, WidgetData.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns "[name] " for a child slot, or the child title string followed by the slot number
     * when the name is empty; any other slot, including the main user, gets an empty prefix.
     */
    static String getUserNamePrefix(Context context, int user) {
        String name = Configs.getChildName(user);
        if(user == Configs.USER_CHILD1 || user == Configs.USER_CHILD2 || user == Configs.USER_CHILD3) {
            return  "[" + (name.isEmpty() ? (context.getString(Configs.getChildTitle(user)) + user) : name) + "] ";
        }
        return "";
    }

    /**
     * Runs one reminder check. It sends the weekly report prompt when due, then one reminder per
     * user slot whose reminder clock falls in the window since the last reminder, and uploads
     * Params when anything was sent. Configs and the user slots are reloaded first, so the check
     * does not depend on earlier setup in the process.
     */
    static void checkForNotification(Context context) {
        Configs.load(context);
        log("checkForNotification");
        if(!Configs.isNotificationOn()) return;

        log("checkForNotification 1");
        DataController dataController = DataController.getInstance(context);
        dataController.initUser();

        int now = SDateTime.getEpochTime();

        int last = Configs.getLastNotifyTime();
        log("checkForNotification 2 last " + last);
        int today = SDateTime.getDepoch(0);
        log("checkForNotification 2.1 today " + today);
        int week = Configs.getWeeklyReportNotifyDate();
        log("checkForNotification 2.2 week " + week);
        boolean sound = false, vibrator = false;
        // Notify ways: 0 none, 1 vibrate only, 2 sound only, any other value both.
        switch (Configs.getNotifyWays()) {
            case 0://none
                break;
            case 1://vibrator
                vibrator = true;
                break;
            case 2://sound
                sound = true;
                break;
            default://sound + vibrator
                sound = true;
                vibrator = true;
                break;
        }

        int customTone = -1;
        // A tone index before the last entry of the tone array is played through SNotifySounds and
        // turns off the notification's own sound, while the last entry keeps the notification
        // sound. Example: with five tone ids, tone 2 plays custom tone 2 and tone 4 keeps the
        // default sound.
        if(sound) {
            int tone = Configs.getTone();
            int[] toneIds = Configs.getToneIdArray();
            if(tone < toneIds.length - 1) {
                sound = false;
                customTone = tone;
            }
        }
        int clock = SDateTime.getClock(now);

        boolean isReported = false;
        // week holds the day of the last weekly prompt, so the prompt is sent once per day at
        // most. It goes out on weekday 0 between 18:00 and 21:00 inclusive, and saving today makes
        // later checks that day skip it.
        if(today > week) {
            if ((clock >= NOTIFY_TIME_CLOCK && clock <= NOTIFY_TIME_BEFORE) && (SDateTime.getDepochWeekday(today) == 0)) {
                if(customTone >= 0) {
                    // Stopping first ends any tone still playing before the new one starts.
                    SNotifySounds.getInstance().stop();
                    SNotifySounds.getInstance().play(Configs.getToneId(customTone));
                }

                SNotification sNotification = new SNotification(context, R.drawable.ic_notification, R.drawable.ic_notification_large, sound, vibrator);
                String title = context.getString(R.string.app_name);
                String content = context.getString(R.string.notify_content_wk);
                sNotification.send(title, content, MainActivity.class);
                Configs.setWeeklyReportNotifyDate(today);
                isReported = true;
            }
        }


        // lastClock is the minute of the last reminder only if that reminder was today; otherwise
        // the window may start as early as minute 1.
        int lastDepoch = last > 0 ? SDateTime.getDepoch(last) : 0;
        int lastClock = 0;
        if(lastDepoch == today) {
            lastClock = SDateTime.getClock(last);
        }

        log("checkForNotification 3 " + clock + " vs " + lastClock);
        // No window opens unless the clock has moved past the last reminder minute.
        if(clock > lastClock) {
            // Looks back up to NOTIFY_CLOCK_TOLERANCE minutes to catch reminders missed by a late
            // check, but never reaches the last reminder minute or earlier. Example: last reminder
            // today at 600 and now 615 gives 585, raised to 601, for a window of 601 to 615; with
            // no reminder today and now 500, the window is 470 to 500.
            int fromClock = clock - NOTIFY_CLOCK_TOLERANCE;
            if (fromClock <= lastClock) fromClock = lastClock + 1;
            log("checkForNotification 4 " + fromClock + "~" + clock);
            int[] arrNotifyClock = dataController.getNotifyClock(fromClock, clock);

            boolean notified = false;
            log("getNotifyWays sound " + sound + " vib " + vibrator);
            // Each slot with a clock in the window gets its own notification, showing the child
            // prefix and the reminder's time.
            for (int user = 0; user < Configs.USER_MAX; user++) {
                log("arrNotifyClock[user] " + user);
                if (arrNotifyClock[user] >= 0) {
                    log("arrNotifyClock[user] " + user + ": " + arrNotifyClock[user]);
                    if(customTone >= 0) {
                        SNotifySounds.getInstance().stop();
                        SNotifySounds.getInstance().play(Configs.getToneId(customTone));
                    }

                    SNotification sNotification = new SNotification(context, R.drawable.ic_notification_cup, R.drawable.ic_notification_large, sound, vibrator);
                    String title = context.getString(R.string.app_name);
                    String content = getUserNamePrefix(context, user) + SDateTime.getClockString(context, arrNotifyClock[user]) + " " + context.getString(R.string.notify_content);
                    log("cont " + content);
                    sNotification.send(title, content, MainActivity.class);

                    notified = true;
                }
            }

            // The last notify time moves only when a reminder was sent, so an empty window does
            // not shorten the next one.
            if(notified) {
                log("setLastNotifyTime epoch " + now);
                Configs.setLastNotifyTime(now);
                isReported = true;
            }
        }

        // Params.upload runs only when the weekly prompt or a reminder went out.
        if(isReported) {
            Params.upload(context);
        }
    }

    /**
     * Opens the share flow with the app's share title and text.
     */
    static void share(Context context) {
        new SShare(context).share(context.getString(R.string.share_title), context.getString(R.string.share_content));
    }

    /**
     * Weekly prompt window in minutes of day: 1080 (18:00) to 1260 (21:00), with both ends
     * included by checkForNotification.
     */
    private static final int NOTIFY_TIME_CLOCK = 18 * 60;
    private static final int NOTIFY_TIME_BEFORE = 21 * 60;
    /**
     * Minutes a reminder may be late and still be sent.
     */
    private static final int NOTIFY_CLOCK_TOLERANCE = 30;//tolerance for time error
    /**
     * Cap on listed reminders; getNotifyList drops the add item once it is reached.
     */
    private static final int NOTIFY_MAX = 12;

    private static void log(String msg) {
    }

}
