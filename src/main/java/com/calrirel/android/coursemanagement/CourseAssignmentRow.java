/*
 * One row of the joined course query in CourseLoader, combining course details with the
 * assignment's due date and status.
 */
package com.calrirel.android.coursemanagement;

import android.database.Cursor;

import com.calrirel.android.coursestatus.CourseResult;
import com.calrirel.android.datamodel2.common.Entity;

public class CourseAssignmentRow extends Entity {
    public final String title;
    public final String description;
    public final int estimatedTime;
    public final int dueYear;
    public final int dueMonth;
    public final int dueDay;
    public final boolean hasTest;
    public final CourseResult courseStatus;

    public CourseAssignmentRow(Cursor c, CourseColumns cols) {
        // The entity id is the assignment's id, read through the index CourseColumns resolved,
        // which may be the aliased column.
        super(c.getString(cols.assignmentIdIndex));

        title = c.getString(cols.titleIndex);
        description = c.getString(cols.descriptionIndex);
        estimatedTime = c.getInt(cols.estimatedTimeIndex);

        // The due date text must be present and in the padded year-month-day layout
        // AssignmentTable writes, since the parts are cut at fixed offsets.
        final String dueDate = c.getString(cols.dueDateIndex);
        dueYear = Integer.parseInt(dueDate.substring(0, 4));
        dueMonth = Integer.parseInt(dueDate.substring(5, 7));
        dueDay = Integer.parseInt(dueDate.substring(8, 10));

        // Any nonzero stored value counts as having a test.
        hasTest = c.getInt(cols.hasTestIndex) != 0;
        courseStatus = CourseResult.fromValue(c.getInt(cols.courseStatusIndex));
    }
}
