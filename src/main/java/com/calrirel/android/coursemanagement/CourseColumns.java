/*
 * Resolves column positions for rows read into CourseAssignmentRow. The constructor's flag picks
 * between the plain id column and the alias CourseLoader gives the assignment id when its query
 * joins two tables that both have an id.
 */
package com.calrirel.android.coursemanagement;

import android.database.Cursor;

import com.calrirel.android.datamodel.columns.IdTable;

public class CourseColumns {
    public final int assignmentIdIndex;
    public final int titleIndex;
    public final int descriptionIndex;
    public final int dueDateIndex;
    public final int estimatedTimeIndex;
    public final int hasTestIndex;
    public final int courseStatusIndex;

    public CourseColumns(Cursor c, boolean aliasedId) {
        // Pass true for cursors from CourseLoader's joined query, which selects the assignment id
        // under the alias; false for cursors whose id column keeps its plain name.
        assignmentIdIndex = c.getColumnIndex(aliasedId ? assignmentColumnName() : IdTable.idColumn.name);
        titleIndex = c.getColumnIndex(MgrCourseTableBase.titleColumn.name);
        descriptionIndex = c.getColumnIndex(MgrCourseTableBase.descriptionColumn.name);
        dueDateIndex = c.getColumnIndex(AssignmentTable.dueDateColumn.name);
        estimatedTimeIndex = c.getColumnIndex(MgrCourseTableBase.estimatedTimeColumn.name);
        hasTestIndex = c.getColumnIndex(MgrCourseTableBase.hasTestColumn.name);
        courseStatusIndex = c.getColumnIndex(AssignmentTable.courseStatusColumn.name);
    }

    // Alias of the assignment id column in queries that join assignments with courses.
    public static String assignmentColumnName() {
        // CourseLoader builds its AS clause from this same method, so the query and the index
        // lookup use one name.
        return "mgr_course_assignments_" + IdTable.idColumn.name;
    }
}
