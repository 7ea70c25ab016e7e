package com.calrirel.android.appstate;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calrirel.android.PmApplication;
import com.calrirel.android.logging.Log2;

/**
 * Process-wide helper for the "pmdb" database. Every getReadableDatabase or getWritableDatabase
 * call must be paired with exactly one close(), as the helpers below do in finally blocks.
 */
public final class DatabaseHelper extends SQLiteOpenHelper {

    /*
     * This is a thread-safe way to use sqlite helper. SqliteOpenHelper.open* methods
     * return same database instance if helper is the same and database is already opened.
     * When you call close(), reference counter is decremented, so sqliteHelper will close
     * database only when the reference count equals to zero.
     *
     * Thus, when a new helper is created and its getReadableDatabase() or
     * getWriteableDatabase() is called inside a code block, the helper must be closed. So the
     * Database is guarantied to be closed only when all helpers are closed properly.
     * This behavior is guarantied by implementing getReadableDatabase and getWriteableDatabase
     * methods to increment reference count and overriding close method to decrement
     * reference count before actual close() is called.
     */

    public interface CursorMapper<T> {
        T map(Cursor cursor);
    }

    public interface DatabaseReader<T> {
        T read(SQLiteDatabase db);
    }

    public interface DatabaseAction {
        void run(SQLiteDatabase db);
    }

    private static DatabaseHelper instance;
    /**
     * Raising this makes the next open run onUpgrade. Lowering it runs onDowngrade, which drops
     * every table.
     */
    private static final int DATABASE_VERSION = 236;
    /**
     * Number of open calls not yet matched by close(). It is read and changed only under the
     * instance lock.
     */
    private int openCount = 0;

    /**
     * Query data base
     * Example usage:
     * <pre>
     *     DatabaseHelper.query(
     *      new CursorMapper<List<ThingData>>() {
     *          &#064;Override
     *          public List<ThingData> map(Cursor c) {
     *              List<ThingData> data = new ArrayList<ThingData>();
     *              while (c.moveToNext()) {
     *                  data.add(ThingTable.instance.getThingData(c));
     *              }
     *              return data;
     *          }
     *      },
     *      ThingTable.instance.getTableName(),
     *      null,
     *      " field=? ",
     *      null,
     *      "fieldValue");
     * </pre>
     */

    public static <T> T query(
            final CursorMapper<T> mapper,
            final String table,
            final String[] columns,
            final String selection,
            final String orderBy,
            final String... selectionArgs) {

        // The cursor is closed as soon as mapper.map returns, so the mapper must copy what it
        // needs and not keep the cursor.
        return queryDatabase(new DatabaseReader<T>() {
            @Override
            public T read(SQLiteDatabase db) {

                Cursor cursor = db.query(table,
                        columns, selection, selectionArgs, null, null, orderBy);
                try {
                    return mapper.map(cursor);
                } finally {
                    cursor.close();
                }
            }
        });
    }

    /**
     * The helper is released after read returns. The reader must finish all database work before
     * returning.
     */
    public static <T> T queryDatabase(DatabaseReader<T> reader) {
        DatabaseHelper helper = DatabaseHelper.getInstance();
        SQLiteDatabase db = helper.getReadableDatabase();
        try {
            return reader.read(db);
        } finally {
            helper.close();
        }
    }

    public static <T> T rawQuery(
            final String sql,
            final CursorMapper<T> mapper,
            final String... selectionArgs) {

        return queryDatabase(new DatabaseReader<T>() {
            @Override
            public T read(SQLiteDatabase db) {
                Cursor cursor = db.rawQuery(sql, selectionArgs);
                try {
                    return mapper.map(cursor);
                } finally {
                    cursor.close();
                }
            }
        });
    }

    public static void executeOnDatabase(DatabaseAction action) {
        DatabaseHelper helper = DatabaseHelper.getInstance();
        SQLiteDatabase db = helper.getReadableDatabase();
        try {
            action.run(db);
        } finally {
            helper.close();
        }
    }

    /**
     * Created lazily under the class lock, so concurrent first calls still share one instance.
     */
    public static synchronized DatabaseHelper getInstance() {
        if (null == instance) {
            instance = new DatabaseHelper();
        }
        return instance;
    }

    public static int updateRows(String table, ContentValues values, String where, String... whereArgs) {
        DatabaseHelper helper = DatabaseHelper.getInstance();
        SQLiteDatabase db = helper.getReadableDatabase();
        try {
            return db.update(table, values, where, whereArgs);
        } finally {
            helper.close();
        }
    }

    private DatabaseHelper() {
        super(PmApplication.getInstance(), "pmdb", null, DATABASE_VERSION);
    }

    @Override
    public synchronized void close() {
        // The database really closes only when the last user releases it. An extra close() makes
        // the count go negative, so it never reaches zero again.
        if (--openCount == 0) {
            super.close();
        }
    }

    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        // The count is raised before opening, so it is raised even if the open throws.
        openCount++;
        return super.getReadableDatabase();
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        openCount++;
        return super.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        DatabaseSchema.onCreateTables(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (Log2.isDebugEnabled())
            Log2.logTrace("DB: Downgrade");

        // android_metadata is left alone because Android manages that table itself. Every other
        // table is dropped and then rebuilt.
        Cursor c = db.rawQuery(
                "SELECT tbl_name FROM sqlite_master WHERE type='table' AND tbl_name != 'android_metadata'", null);
        try {
            if (c.moveToFirst()) {
                int tbl_nameNdx = c.getColumnIndex("tbl_name");

                do {
                    String stmt = String.format("DROP TABLE IF EXISTS %s;", c.getString(tbl_nameNdx));
                    if (Log2.isDebugEnabled())
                        Log2.logTrace("DB: " + stmt);

                    db.execSQL(stmt);
                } while (c.moveToNext());
            }
        } finally {
            c.close();
        }

        DatabaseSchema.onCreateTables(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // SQLite turns foreign-key enforcement on per connection, so it is set again on every
        // open.
        db.execSQL("PRAGMA foreign_keys = ON;");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (Log2.isDebugEnabled())
            Log2.logTrace("DB: Upgrade");

        DatabaseSchema.upgradeTables(db, oldVersion, newVersion);
    }

}
