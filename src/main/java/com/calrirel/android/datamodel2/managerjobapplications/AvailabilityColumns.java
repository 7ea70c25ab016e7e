/*
 * Cursor column indexes for availability rows: the time-slot indexes plus the availability id
 * index, looked up once per cursor.
 */
package com.calrirel.android.datamodel2.managerjobapplications;

import android.database.Cursor;

public class AvailabilityColumns extends TimeSlotColumns {
    public final int availabilityIdIndex;

    public AvailabilityColumns(final Cursor cursor) {
        super(cursor);
        availabilityIdIndex = cursor.getColumnIndex(AvailabilityTable.availabilityIdColumn.name);
    }
}
