/*
 * Resolves the positions of the shift-specific columns that RosterShiftRow reads, beyond the base
 * roster item columns.
 */
package com.calrirel.android.roster;

import android.database.Cursor;

import com.calrirel.android.roster2.RosterItemColumns;

/**
 * Caches column locations for RosterShiftRow query columns.
 */
public class RosterShiftRowColumns extends RosterItemColumns {
    public final int scheduledMinutesIndex;
    public final int overtimeLimitIndex;
    public final int acaLimitIndex;

    public RosterShiftRowColumns(Cursor cursor) {
        super(cursor);

        // Each index is -1 when the cursor lacks that column, and reading a row at -1 then fails.
        scheduledMinutesIndex = cursor.getColumnIndex(RosterShiftTable.scheduledMinutesField.name);
        cursor.getColumnIndex(RosterShiftTable.departmentNameField.name);
        cursor.getColumnIndex(RosterShiftTable.departmentCodeField.name);
        overtimeLimitIndex = cursor.getColumnIndex(RosterShiftTable.overtimeLimitField.name);
        acaLimitIndex = cursor.getColumnIndex(RosterShiftTable.acaLimitField.name);

    }
}
