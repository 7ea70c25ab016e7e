/*
 * Base data access for an availability day table. It caches column indexes per cursor and loads
 * every day row for one business unit, and subclasses turn each row into their concrete day type
 * through readEntity.
 */
package com.calrirel.android.datamodel2.availabilitycommon;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.datamodel2.common.CursorColumns;
import com.calrirel.android.datamodel2.common.EntityTable;
import com.calrirel.android.datamodel2.common.SchemaListener;

import java.util.ArrayList;
import java.util.List;

public abstract class AvailabilityDayDao<E extends AvailabilityDay> extends EntityTable<E, CursorColumns> {

    protected AvailabilityDayDao(String tableName, SchemaListener schemaListener) {
        super(tableName, schemaListener);
    }

    @Override
    protected AvailabilityDayColumns createCache(Cursor cursor) {
        return new AvailabilityDayColumns(cursor);
    }

    @Override
    public synchronized AvailabilityDayColumns loadCache(Cursor cursor) {
        return (AvailabilityDayColumns) super.loadCache(cursor);
    }

    public List<E> findByBusinessUnitId(SQLiteDatabase dbh, String businessUnitId) {
        List<E> list = new ArrayList<>();
        // Selects all columns of the rows whose business unit id equals the argument, with no
        // ordering clause, so the list follows the database's row order.
        Cursor cursor = dbh.query(
                getTableName(),
                null,
                AvailabilityDayTable.businessUnitIdColumn.name + "=?",
                new String[]{businessUnitId},
                null,
                null,
                null);
        try {
            // An empty result skips the loop and returns an empty list; the column cache is loaded
            // only once at least one row exists.
            if (cursor.moveToFirst()) {
                AvailabilityDayColumns cols = loadCache(cursor);
                do {
                    E day = readEntity(dbh, cursor, cols);
                    list.add(day);
                } while (cursor.moveToNext());
            }
        } finally {
            // Closing in finally releases the cursor even when readEntity throws.
            cursor.close();
        }
        return list;
    }

    /**
     * Implementations read the row at the cursor's current position; moving the cursor would skip
     * rows, because the loop itself advances it.
     */
    protected abstract E readEntity(SQLiteDatabase dbh, Cursor cursor, AvailabilityDayColumns cols);

}
