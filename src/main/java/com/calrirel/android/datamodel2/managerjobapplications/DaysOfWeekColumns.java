package com.calrirel.android.datamodel2.managerjobapplications;

import android.database.Cursor;

import com.calrirel.android.datamodel2.common.IndexedRecord;

/**
 * Describes columns for a table which repeats on days of the week.
 */
public class DaysOfWeekColumns extends IndexedRecord {
    /** Index of the days-of-week column. */
    public final int daysOfWeekIndex;


    public DaysOfWeekColumns(final Cursor cursor) {
        super(cursor);
        // -1 when the query does not select days_of_week.
        daysOfWeekIndex = cursor.getColumnIndex(DaysOfWeekTable.daysOfWeekColumn.name);
    }
}
