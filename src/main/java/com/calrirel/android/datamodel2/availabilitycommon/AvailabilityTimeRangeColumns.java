/*
 * Finds the start and end time column indexes in a cursor over the time range table, on top of the
 * base CursorColumns setup.
 */
package com.calrirel.android.datamodel2.availabilitycommon;

import android.database.Cursor;

import com.calrirel.android.datamodel2.common.CursorColumns;

public class AvailabilityTimeRangeColumns extends CursorColumns {

    public final int startTimeIndex, endTimeIndex;

    public AvailabilityTimeRangeColumns(Cursor cursor) {
        super(cursor);
        // These are bare names without a prefix; a column the cursor lacks gives index -1.
        this.startTimeIndex = cursor.getColumnIndex(AvailabilityTimeRangeTable.startTimeColumn.name);
        this.endTimeIndex = cursor.getColumnIndex(AvailabilityTimeRangeTable.endTimeColumn.name);
    }

}
