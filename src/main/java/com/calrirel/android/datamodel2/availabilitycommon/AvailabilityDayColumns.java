/*
 * Looks up and holds the cursor column indexes for the shared availability day fields, optionally
 * under a column-name prefix, so row readers such as the AvailabilityDay cursor constructor can
 * read each field by index.
 */
package com.calrirel.android.datamodel2.availabilitycommon;

import android.database.Cursor;

import com.calrirel.android.datamodel2.common.CursorColumns;

public class AvailabilityDayColumns extends CursorColumns {

    public final int employeeIdIndex, businessUnitIdIndex, businessUnitNameIndex, dayOfWeekIndex,
            allDayUnavailableIndex, noteIndex;

    public AvailabilityDayColumns(Cursor cursor) {
        // With an empty prefix, names are looked up exactly as the table declares them.
        this(cursor, "");
    }

    public AvailabilityDayColumns(Cursor cursor, String prefix) {
        super(cursor, prefix);
        // getColumnIndex returns -1 for a name the cursor lacks, so a prefix that does not match
        // the query's column names leaves these indexes unusable.
        employeeIdIndex = cursor.getColumnIndex(prefix + AvailabilityDayTable.employeeIdColumn.name);
        businessUnitIdIndex = cursor.getColumnIndex(prefix + AvailabilityDayTable.businessUnitIdColumn.name);
        businessUnitNameIndex = cursor.getColumnIndex(prefix + AvailabilityDayTable.businessUnitNameColumn.name);
        dayOfWeekIndex = cursor.getColumnIndex(prefix + AvailabilityDayTable.dayOfWeekColumn.name);
        allDayUnavailableIndex = cursor.getColumnIndex(prefix + AvailabilityDayTable.allDayUnavailableColumn.name);
        noteIndex = cursor.getColumnIndex(prefix + AvailabilityDayTable.noteColumn);
    }

}
