/*
 * Caches the column indexes of the completed-course summary query, including the COUNT alias that
 * query defines.
 */
package com.calrirel.android.coursemanagement;

import android.database.Cursor;

import com.calrirel.android.datamodel2.common.CursorColumns;

public class CompletedCourseColumns2 extends CursorColumns {
    public final int idColumn;
    public final int firstNameColumn;
    public final int lastNameColumn;
    public final int countColumn;

    public CompletedCourseColumns2(Cursor cursor) {
        super(cursor);
        idColumn = cursor.getColumnIndex(AssignmentTable.personIdColumn.name);
        firstNameColumn = cursor.getColumnIndex(AssignmentTable.personFirstNameColumn.name);
        lastNameColumn = cursor.getColumnIndex(AssignmentTable.personLastNameColumn.name);
        // getColumnIndex returns -1 if the query lacks this alias.
        countColumn = cursor.getColumnIndex("COUNT");
    }
}
