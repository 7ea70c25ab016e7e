/*
 * Resolves the cursor positions of the five shift-specific columns once, on top of the inherited
 * roster columns, so that RosterShift can read each row by index.
 */
package com.calrirel.android.roster;

import android.database.Cursor;

import com.calrirel.android.roster2.RosterColumns;

public class RosterShiftColumns extends RosterColumns {
    public final int scheduledMinutesIndex;
    public final int departmentNameIndex;
    public final int departmentCodeIndex;
    public final int overtimeLimitIndex;
    public final int acaLimitIndex;

    public RosterShiftColumns(Cursor cursor) {
        super(cursor);
        // getColumnIndex returns -1 for a column the cursor lacks, and a later read at -1 fails,
        // so the query must select every one of these columns.
        scheduledMinutesIndex = cursor.getColumnIndex(RosterShiftTable.scheduledMinutesField.name);
        departmentNameIndex = cursor.getColumnIndex(RosterShiftTable.departmentNameField.name);
        departmentCodeIndex = cursor.getColumnIndex(RosterShiftTable.departmentCodeField.name);
        overtimeLimitIndex = cursor.getColumnIndex(RosterShiftTable.overtimeLimitField.name);
        acaLimitIndex = cursor.getColumnIndex(RosterShiftTable.acaLimitField.name);
    }
}
