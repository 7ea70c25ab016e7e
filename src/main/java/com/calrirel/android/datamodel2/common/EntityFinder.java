/*
 * Looks up one entity by id in the wrapped table. findById opens a readable database through the
 * shared DatabaseHelper, queries the id column and hands the first matching row to the subclass's
 * readRow, or returns null when no row matches. The cursor is closed before the helper, and both
 * are closed on every exit, including exceptions.
 */
package com.calrirel.android.datamodel2.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.appstate.DatabaseHelper;

/**
 * A simpler helper for finding entities without leaking DB connection
 */
public abstract class EntityFinder<E extends Entity, TE extends Entity, T extends CachedTable<TE, CursorColumns>> {
    protected final T table;

    protected EntityFinder(T table) {
        this.table = table;
    }

    /**
     * Called while the cursor sits on the matching row and the database is still open, so the
     * returned entity must not keep the cursor.
     */
    public abstract E readRow(SQLiteDatabase db, Cursor c);

    public E findById(String id) {
        DatabaseHelper dbHelper = DatabaseHelper.getInstance();
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        try {

            Cursor c = db.query(table.tableName, null, IdTable.idColumn + "=?", new String[] { id }, null, null, null);
            try {

                if (c.moveToFirst()) {
                    return readRow(db, c);
                }

                return null;
            } finally {
                c.close();
            }
        } finally {
            dbHelper.close();
        }
    }
}
