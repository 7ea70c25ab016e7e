/*
 * Reads and writes one SQLite table of entities, turning each cursor row into an entity through a
 * caller-supplied row factory. Inserts, replaces and single-row deletes go to the repository from
 * getRepository, which also supplies the create SQL, while queries and bulk deletes run directly
 * on the database. A column cache built from the first non-empty cursor is shared by later queries
 * until clearTable drops it. Methods taking a database leave opening and closing to the caller;
 * fetchByKey, deleteById and deleteWhere open their own through DatabaseHelper and close it in
 * finally.
 */
package com.calrirel.android.datamodel2.common;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.datamodel.columns.EntityTable;
import com.calrirel.android.appstate.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class CachedTable<E extends Entity, C extends CursorColumns> extends TableDefinition
{
    public CachedTable(String tableName)
    {
        super(tableName);
    }

    /**
     * Matches one row by id with a single bound argument, used by deleteWhereId.
     */
    private static final String KEY_WHERE = IdTable.idColumn + "=?";

    /**
     * Projection for listKeys, so only the id column is read.
     */
    private static final String[] KEY_COLUMNS = new String[] {IdTable.idColumn.name};

    /**
     * Builds one entity from the cursor's current row; the cursor is closed once the query method
     * returns, so the factory must not keep it.
     */
    public interface RowFactory<E extends Entity, C extends CursorColumns>
    {
        E createRow(SQLiteDatabase db, Cursor cursor, C cache);
    }

    @Override
    protected String getColumnDefinition()
    {
        return getRepository().createTableSql();
    }

    public abstract EntityTable<E> getRepository();

    /**
     * Opens a readable database for a single lookup and closes the helper even when the factory
     * throws; returns null when no row has the key.
     */
    public E fetchByKey(String repositoryKey, RowFactory<E, C> c)
    {
        DatabaseHelper dbHelp = DatabaseHelper.getInstance();
        SQLiteDatabase db = dbHelp.getReadableDatabase();
        try
        {
            return findByKey(db, repositoryKey, c);
        }
        finally
        {
            dbHelp.close();
        }
    }

    public E findByKey(SQLiteDatabase db, String repositoryKey, RowFactory<E, C> c)
    {
        return findByColumn(db, repositoryKey, IdTable.idColumn.name, c);
    }

    public E findByColumn(SQLiteDatabase db, String value, String columnName, RowFactory<E, C> c)
    {
        // Only the value is bound; columnName goes into the SQL text as is, so it must be an
        // actual column of this table.
        Cursor cursor = db.rawQuery("SELECT * FROM " + getTableName() + " WHERE " + columnName + "=?", new String[] {value});
        try
        {
            // Returns null for no match; when several rows match, only the first one the cursor
            // returns is built.
            return cursor.moveToFirst() ? c.createRow(db, cursor, loadCache(cursor)) : null;
        }
        finally
        {
            cursor.close();
        }
    }

    public void upsert(SQLiteDatabase db, E record)
    {
        getRepository().insertOrReplace(db, record);
    }

    public void upsertAll(SQLiteDatabase db, Iterable<E> records)
    {
        getRepository().insertOrReplaceAll(db, records);
    }

    /**
     * Guards cache so concurrent queries build it at most once and clearTable cannot interleave
     * with a build.
     */
    private final Object lock = new Object();

    private C cache;

    /**
     * Built from the first cursor passed in, then reused for every later cursor until clearTable
     * clears it.
     */
    public C loadCache(Cursor c)
    {
        synchronized (lock)
        {
            if (this.cache == null)
            {
                this.cache = createCache(c);
            }
            return this.cache;
        }
    }

    protected abstract C createCache(Cursor c);

    public List<E> queryRows(SQLiteDatabase db, RowFactory<E, C> c, String where, String orderBy, String... whereArgs)
    {
        List<E> elements = new ArrayList<E>();
        String tableName = getTableName();
        // A null projection selects every column, the same layout findByColumn's SELECT * gives
        // the cache.
        Cursor cursor = db.query(tableName, null, where, whereArgs, null, null, orderBy);
        try
        {
            // The cache is loaded only when at least one row exists, so an empty result returns an
            // empty list and leaves the cache unbuilt.
            if (cursor.moveToFirst())
            {
                C columns = loadCache(cursor);

                do
                {
                    elements.add(c.createRow(db, cursor, columns));
                }
                while (cursor.moveToNext());
            }
        }
        finally
        {
            cursor.close();
        }
        return elements;
    }

    public List<String> listKeys(SQLiteDatabase db, String where, String... whereArgs)
    {
        List<String> keys = new ArrayList<String>();
        String tableName = getTableName();
        Cursor cursor = db.query(tableName, KEY_COLUMNS, where, whereArgs, null, null, null);
        try
        {
            if (cursor.moveToFirst())
            {
                // The index is looked up once before the loop rather than per row.
                int keyIndex = cursor.getColumnIndex(IdTable.idColumn.name);
                do
                {
                    keys.add(cursor.getString(keyIndex));
                }
                while (cursor.moveToNext());
            }
        }
        finally
        {
            cursor.close();
        }
        return keys;
    }

    public void deleteRow(SQLiteDatabase db, E row)
    {
        getRepository().deleteRow(db, row);
    }

    public void deleteById(String id)
    {
        DatabaseHelper helper = DatabaseHelper.getInstance();
        SQLiteDatabase db = helper.getWritableDatabase();
        try
        {
            deleteWhereId(db, id);
        }
        finally
        {
            helper.close();
        }
    }

    public int deleteWhereId(SQLiteDatabase db, String id)
    {
        return deleteRows(db, KEY_WHERE, id);
    }

    public int deleteWhere(String where, String... whereArgs)
    {
        DatabaseHelper helper = DatabaseHelper.getInstance();
        SQLiteDatabase db = helper.getReadableDatabase();
        try
        {
            // Returns the count SQLite reports; a null where deletes every row of the table.
            return db.delete(getTableName(), where, whereArgs);
        }
        finally
        {
            helper.close();
        }
    }

    public int updateRows(SQLiteDatabase db, ContentValues values, String where, String... whereArgs)
    {
        return db.update(getTableName(), values, where, whereArgs);
    }

    public List<E> listByParent(SQLiteDatabase db, RowFactory<E, C> c, String parentKey)
    {
        return listByParentOrdered(db, c, null, parentKey);
    }

    public List<E> listByParentOrdered(SQLiteDatabase db, RowFactory<E, C> c, String orderBy, String parentKey)
    {
        // Assumes the table has a parent_id column; a null orderBy leaves row order to SQLite.
        return queryRows(db, c, "parent_id=?", orderBy, parentKey);
    }

    /**
     * Dropped after the table is cleared, so the next query rebuilds column indexes from the new
     * layout.
     */
    @Override
    public void clearTable(SQLiteDatabase db, boolean upgrading)
    {
        super.clearTable(db, upgrading);
        synchronized (lock)
        {
            cache = null;
        }
    }
}
