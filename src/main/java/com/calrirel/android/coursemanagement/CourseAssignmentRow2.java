/*
 * Per-person row of the course assignment list, whose counts start at zero and are raised by the
 * loader as it merges that person's rows.
 */
package com.calrirel.android.coursemanagement;

import android.database.Cursor;

import com.calrirel.android.datamodel2.common.Entity;

public class CourseAssignmentRow2 extends Entity {
    public final String userId;
    public final String firstName;
    public final String lastName;
    public int overdueCount;
    public int upcomingCount;

    public CourseAssignmentRow2(Cursor cursor, CourseAssignmentColumns columns) {
        // The entity ID comes from the index the base CursorColumns holds.
        super(cursor.getString(columns.columnIndex));
        userId = cursor.getString(columns.idColumn);
        firstName = cursor.getString(columns.firstNameColumn);
        lastName = cursor.getString(columns.lastNameColumn);
    }
}
