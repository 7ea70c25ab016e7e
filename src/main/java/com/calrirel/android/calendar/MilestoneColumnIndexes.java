/*
 * Looks up, once per cursor, the positions of the milestone table's columns so that
 * MilestoneRecord can read each row by index. getColumnIndex returns -1 for a column the query did
 * not select, so cursors passed here should include all five milestone columns.
 */
package com.calrirel.android.calendar;

import android.database.Cursor;

import com.calrirel.android.datamodel2.common.CursorColumns;

public class MilestoneColumnIndexes extends CursorColumns {

    public final int employeeIdColumnIndex;
    public final int dateColumnIndex;
    public final int occurrenceColumnIndex;
    public final int categoryColumnIndex;
    public final int typeColumnIndex;

    public MilestoneColumnIndexes(Cursor cursor) {
        super(cursor);
        employeeIdColumnIndex = cursor.getColumnIndex(MilestoneTable.employeeIdColumn.name);
        dateColumnIndex = cursor.getColumnIndex(MilestoneTable.dateColumn.name);
        occurrenceColumnIndex = cursor.getColumnIndex(MilestoneTable.occurrenceColumn.name);
        categoryColumnIndex = cursor.getColumnIndex(MilestoneTable.categoryColumn.name);
        typeColumnIndex = cursor.getColumnIndex(MilestoneTable.typeColumn.name);
    }

}
