/*
 * Finds, once per cursor, the position of each assignment column so row constructors can read
 * values by index instead of by name. The base class receives the cursor before these indexes are
 * looked up.
 */
package com.calrirel.android.coursemanagement;

import android.database.Cursor;

import com.calrirel.android.datamodel2.common.CursorColumns;

public class AssignmentColumns extends CursorColumns {
    public final int courseIdIndex;
    public final int personIdIndex;
    public final int personFirstNameIndex;
    public final int personLastNameIndex;
    public final int dueDateIndex;
    public final int courseStatusIndex;

    protected AssignmentColumns(Cursor c) {
        super(c);
        // getColumnIndex returns -1 for a column the query did not select, so a cursor should
        // include every assignment column read through these indexes.
        courseIdIndex = c.getColumnIndex(AssignmentTable.courseIdColumn.name);
        personIdIndex = c.getColumnIndex(AssignmentTable.personIdColumn.name);
        personFirstNameIndex = c.getColumnIndex(AssignmentTable.personFirstNameColumn.name);
        personLastNameIndex = c.getColumnIndex(AssignmentTable.personLastNameColumn.name);
        dueDateIndex = c.getColumnIndex(AssignmentTable.dueDateColumn.name);
        courseStatusIndex = c.getColumnIndex(AssignmentTable.courseStatusColumn.name);
    }
}
