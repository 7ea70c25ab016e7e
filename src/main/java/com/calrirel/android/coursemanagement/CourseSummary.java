/*
 * Reads one row of per-person completed counts from a cursor, using the column positions held in a
 * CompletedCourseColumns2.
 */
package com.calrirel.android.coursemanagement;

import android.database.Cursor;

import com.calrirel.android.datamodel2.common.Entity;

/**
 * One person's summary row.
 */
public class CourseSummary extends Entity {
    public final String personId;
    public final String personFirstName;
    public final String personLastName;
    public final int completedCount;

    public CourseSummary(Cursor c, CompletedCourseColumns2 columns) {
        // The entity id comes from the column at columns.columnIndex, which is read apart from the
        // person id below.
        super(c.getString(columns.columnIndex));
        personId = c.getString(columns.idColumn);
        personFirstName = c.getString(columns.firstNameColumn);
        personLastName = c.getString(columns.lastNameColumn);
        completedCount = c.getInt(columns.countColumn);
    }
}
