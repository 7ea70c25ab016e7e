/*
 * Finds, once per cursor, the index of each time off column so rows can be read by position. The
 * prefix lets the same lookups work when column names carry a prefix, and the one-argument
 * constructor uses none.
 */
package com.calrirel.android.actions;

import android.database.Cursor;

import com.calrirel.android.datamodel2.common.CursorColumns;

public class TimeOffColumns extends CursorColumns {

    public final int startDateIndex;
    public final int endDateIndex;
    public final int businessUnitNameIndex;
    public final int businessUnitIdIndex;
    public final int statusIndex;
    public final int employeeNoteIndex;
    public final int managerNoteIndex;

    public TimeOffColumns(Cursor cursor, String prefix) {
        super(cursor, prefix);
        // getColumnIndex returns -1 for a column the cursor does not contain.
        startDateIndex = cursor.getColumnIndex(prefix + TimeOffTable.START_DATE);
        endDateIndex = cursor.getColumnIndex(prefix + TimeOffTable.END_DATE);
        businessUnitNameIndex = cursor.getColumnIndex(prefix + TimeOffTable.BUSINESS_UNIT_NAME);
        businessUnitIdIndex = cursor.getColumnIndex(prefix + TimeOffTable.BUSINESS_UNIT_ID);
        statusIndex =  cursor.getColumnIndex(prefix + TimeOffTable.STATUS);
        employeeNoteIndex = cursor.getColumnIndex(prefix + TimeOffTable.EMPLOYEE_NOTE);
        managerNoteIndex = cursor.getColumnIndex(prefix + TimeOffTable.MANAGER_NOTE);
    }
    
    public TimeOffColumns(Cursor cursor) {
        this(cursor, "");
    }
}
