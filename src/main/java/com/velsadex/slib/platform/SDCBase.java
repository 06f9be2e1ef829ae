/*
 * Opens a SQLite database built from the subclass's DbInfo and exposes it through Query. Query is
 * a small builder that collects conditions, ordering and a distinct flag, then runs one select,
 * aggregate, insert, update or delete. initDb must run before mDb is used; it creates missing
 * tables on first open and adds columns version by version on upgrade. mDb itself has no table, so
 * every query starts with mDb.table(name), which returns a new Query on the same connection. Rows
 * come back as maps from column name to string, and writes stamp created_at and updated_at with
 * epoch seconds.
 */
package com.velsadex.slib.platform;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.velsadex.slib.utils.SDateTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SQLite database described by getDbInfo(); each mDb.table(name) starts a fresh query.
 */
public abstract class SDCBase {
    private static final String TAG = "SDCBase";
    private static final boolean DEBUG = false;

    protected Query mDb = null;

    protected abstract DbInfo getDbInfo();

    protected void initDb(Context context) {
        if (context == null) return;
        final DbInfo info = getDbInfo();
        SQLiteOpenHelper helper = new SQLiteOpenHelper(context.getApplicationContext(), info.name, null, info.version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Runs only when the database file is new, and it executes only the create
                // entries, not the upgrades, so a fresh install gets just the columns listed here.
                for (TableEntry t : info.creates) {
                    db.execSQL("CREATE TABLE IF NOT EXISTS " + t.table + " (" + t.columnsSql + ")");
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                log("onUpgrade " + oldVersion + " -> " + newVersion);
                // Walks each version step after the old one; upgrades[v - 2] holds the columns
                // added when reaching version v, so going from 1 to 3 applies upgrades[0] and then
                // upgrades[1], and a step with no array is skipped.
                for (int v = oldVersion + 1; v <= newVersion; v++) {
                    if (info.upgrades != null && v - 2 < info.upgrades.length) {
                        for (TableEntry t : info.upgrades[v - 2]) {
                            db.execSQL("ALTER TABLE " + t.table + " ADD COLUMN " + t.columnsSql);
                        }
                    }
                }
            }
        };
        // getWritableDatabase opens the file now, so onCreate or onUpgrade runs inside initDb
        // rather than on the first query.
        mDb = new Query(helper.getWritableDatabase(), null);
    }

    protected static String mapGet(HashMap<String, String> map, String key) {
        return map == null ? null : map.get(key);
    }

    public static class DbInfo {
        final String name;
        final int version;
        final TableEntry[] creates;
        final TableEntry[][] upgrades;

        public DbInfo(String name, int version, TableEntry[] creates, IndexEntry[] indexes,
                      TableEntry[][] upgrades, IndexEntry[][] indexUpgrades) {
            this.name = name;
            this.version = version;
            this.creates = creates;
            this.upgrades = upgrades;
        }
    }

    public static class TableEntry {
        final String table;
        final String columnsSql;

        public TableEntry(String table, String columnsSql) {
            this.table = table;
            this.columnsSql = columnsSql;
        }
    }

    /**
     * The app makes no index: only the empty arrays of DbInfo name this type.
     */
    public static class IndexEntry {
    }

    /** One query on one table: where() values are bound as parameters, raw conditions kept. */
    public static class Query {
        private final SQLiteDatabase mDatabase;
        private final String mTable;
        /**
         * Conditions and bound values stay in step: each where(col, op, value) adds one ? and one
         * argument, while a raw condition adds only text.
         */
        private final List<String> mConds = new ArrayList<>();
        private final List<String> mArgs = new ArrayList<>();
        private String mOrderBy = null;
        private boolean mDistinct = false;

        Query(SQLiteDatabase database, String table) {
            mDatabase = database;
            mTable = table;
        }

        /**
         * Starts a clean query on the same connection; conditions gathered on this object are not
         * carried over.
         */
        public Query table(String name) {
            return new Query(mDatabase, name);
        }

        public Query where(String col, String op, String value) {
            mConds.add(col + " " + op + " ?");
            mArgs.add(value);
            return this;
        }

        public Query where(String rawCondition) {
            mConds.add("(" + rawCondition + ")");
            return this;
        }

        public Query orderBy(String col, String dir) {
            // Appends to any earlier ordering: orderBy("a", "ASC") then orderBy("b", "DESC") gives
            // "a ASC, b DESC".
            mOrderBy = (mOrderBy == null ? "" : mOrderBy + ", ") + col + " " + dir;
            return this;
        }

        public Query distinct() {
            mDistinct = true;
            return this;
        }

        private String whereSql() {
            // Conditions are joined with AND; with none, the null makes the statement apply to
            // every row.
            return mConds.isEmpty() ? null : String.join(" AND ", mConds);
        }

        private String[] args() {
            return mArgs.toArray(new String[0]);
        }

        public List<HashMap<String, String>> get() {
            return select(null, null);
        }

        public List<HashMap<String, String>> get(List<String> cols) {
            return select(cols == null ? null : cols.toArray(new String[0]), null);
        }

        private List<HashMap<String, String>> select(String[] cols, String limit) {
            List<HashMap<String, String>> list = new ArrayList<>();
            // A null cols selects all columns; try-with-resources closes the cursor even if
            // reading fails.
            try (Cursor c = mDatabase.query(mDistinct, mTable, cols, whereSql(), args(), null, null, mOrderBy, limit)) {
                while (c.moveToNext()) {
                    HashMap<String, String> map = new HashMap<>();
                    for (int i = 0; i < c.getColumnCount(); i++) {
                        // Every column is read with getString, so callers get numbers as text and
                        // must parse them.
                        map.put(c.getColumnName(i), c.getString(i));
                    }
                    list.add(map);
                }
            }
            return list;
        }

        private int aggregate(String expr) {
            String where = whereSql();
            try (Cursor c = mDatabase.rawQuery("SELECT " + expr + " FROM " + mTable + (where == null ? "" : " WHERE " + where), args())) {
                return c.moveToFirst() ? c.getInt(0) : 0;
            }
        }

        public int sum(String col) {
            return aggregate("SUM(" + col + ")");
        }

        public int count(String col) {
            // With distinct set, counts only the different values of col.
            return aggregate("COUNT(" + (mDistinct ? "DISTINCT " : "") + col + ")");
        }

        public int max(String col) {
            return aggregate("MAX(" + col + ")");
        }

        public String value(String col) {
            // Limits the select to one row; no row gives null.
            List<HashMap<String, String>> list = select(new String[]{col}, "1");
            return list.isEmpty() ? null : list.get(0).get(col);
        }

        private static ContentValues toValues(Map<String, String> map, boolean insert) {
            ContentValues cv = new ContentValues();
            for (Map.Entry<String, String> e : map.entrySet()) cv.put(e.getKey(), e.getValue());
            // The timestamps are put after the map's entries, so they overwrite any created_at or
            // updated_at the caller passed; an update refreshes only updated_at.
            int now = SDateTime.getEpochTime();
            if (insert) cv.put("created_at", now);
            cv.put("updated_at", now);
            return cv;
        }

        public long insert(HashMap<String, String> map) {
            return mDatabase.insert(mTable, null, toValues(map, true));
        }

        public void insert(List<HashMap<String, String>> list) {
            // All rows go in one transaction; if an insert throws, endTransaction runs without the
            // success mark and the whole batch is rolled back.
            mDatabase.beginTransaction();
            try {
                for (HashMap<String, String> map : list) mDatabase.insert(mTable, null, toValues(map, true));
                mDatabase.setTransactionSuccessful();
            } finally {
                mDatabase.endTransaction();
            }
        }

        public int update(HashMap<String, String> map) {
            // Without any where call this updates every row of the table.
            return mDatabase.update(mTable, toValues(map, false), whereSql(), args());
        }

        public int delete() {
            return mDatabase.delete(mTable, whereSql(), args());
        }
    }

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }
}
