/*
 * Caches the person ID and name column indexes of an assignment-table cursor for building rows.
 */
package com.calrirel.android.coursemanagement;

import android.database.Cursor;

import com.calrirel.android.datamodel2.common.CursorColumns;

public class CourseAssignmentColumns extends CursorColumns {
    public final int idColumn;
    public final int firstNameColumn;
    public final int lastNameColumn;

    public CourseAssignmentColumns(Cursor cursor) {
        // Each index is -1 if the cursor lacks that column.
        super(cursor);
        idColumn = cursor.getColumnIndex(AssignmentTable.personIdColumn.name);
        firstNameColumn = cursor.getColumnIndex(AssignmentTable.personFirstNameColumn.name);
        lastNameColumn = cursor.getColumnIndex(AssignmentTable.personLastNameColumn.name);
    }
}
