/*
 * Cursor column indexes for time-slot rows: the days-of-week index plus the name, start-time and
 * end-time indexes, each looked up by the column names defined in TimeSlotTable.
 */
package com.calrirel.android.datamodel2.managerjobapplications;

import android.database.Cursor;

public class TimeSlotColumns extends DaysOfWeekColumns {
    public final int nameIndex;
    public final int startTimeIndex;
    public final int endTimeIndex;

    public TimeSlotColumns(Cursor cursor) {
        super(cursor);
        nameIndex = cursor.getColumnIndex(TimeSlotTable.nameColumn.name);
        startTimeIndex = cursor.getColumnIndex(TimeSlotTable.startTimeColumn.name);
        endTimeIndex = cursor.getColumnIndex(TimeSlotTable.endTimeColumn.name);
    }
}
