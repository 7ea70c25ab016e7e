/*
 * Base data access for a time range table. It caches the range column indexes per cursor and loads
 * every range that belongs to one day, linking each range back to that day.
 */
package com.calrirel.android.datamodel2.availabilitycommon;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.datamodel2.common.CursorColumns;
import com.calrirel.android.datamodel2.common.EntityTable;

import java.util.ArrayList;
import java.util.List;

public abstract class AvailabilityTimeRangeDao extends EntityTable<AvailabilityTimeRange, CursorColumns> {

    protected AvailabilityTimeRangeDao(String tableName) {
        super(tableName);
    }

    @Override
    protected AvailabilityTimeRangeColumns createCache(Cursor cursor) {
        return new AvailabilityTimeRangeColumns(cursor);
    }

    @Override
    public synchronized AvailabilityTimeRangeColumns loadCache(Cursor cursor){
        return (AvailabilityTimeRangeColumns) super.loadCache(cursor);
    }

    /**
     * Reads all time ranges for the given day.
     *
     * @param dbh a database handle
     * @param day the day to find time ranges for
     * @return the list of time ranges
     */
    public List<AvailabilityTimeRange> findByDay(SQLiteDatabase dbh, AvailabilityDay day) {
        List<AvailabilityTimeRange> list = new ArrayList<>();
        // Matches availability_day_id against the day's selector id, with no ordering clause, so
        // ranges come back in database order and the day keeps that order.
        Cursor cursor = dbh.query(
                getTableName(),
                null,
                AvailabilityTimeRangeTable.availabilityDayIdColumn + "=?",
                new String[]{day.getSelectorId()},
                null,
                null,
                null);
        try {
            // No matching rows gives an empty list, never null, which AvailabilityDay.toJson
            // relies on because it calls isEmpty.
            if (cursor.moveToFirst()) {
                AvailabilityTimeRangeColumns cols = loadCache(cursor);
                do {
                    // When called from the AvailabilityDay cursor constructor, day is the object
                    // that constructor is still building.
                    AvailabilityTimeRange timeRange = new AvailabilityTimeRange(cursor, day, cols);
                    list.add(timeRange);
                } while (cursor.moveToNext());
            }
        } finally {
            // Closing in finally releases the cursor even when a range constructor throws.
            cursor.close();
        }
        return list;
    }

}
