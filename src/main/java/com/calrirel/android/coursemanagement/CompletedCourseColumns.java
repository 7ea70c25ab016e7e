/*
 * Adds the positions of the three completion date columns to the assignment column indexes, for
 * cursors read into CompletedCourseAssignment.
 */
package com.calrirel.android.coursemanagement;

import android.database.Cursor;

public class CompletedCourseColumns extends AssignmentColumns {
    public final int contentCompletionDateIndex;
    public final int testPassedDateIndex;
    public final int courseCompletionDateIndex;

    public CompletedCourseColumns(Cursor c) {
        super(c);
        // Each index is -1 when the query omits that column.
        contentCompletionDateIndex = c.getColumnIndex(CompletedCourseTable.contentCompletionDateColumn.name);
        testPassedDateIndex = c.getColumnIndex(CompletedCourseTable.testPassedDateColumn.name);
        courseCompletionDateIndex = c.getColumnIndex(CompletedCourseTable.courseCompletionDateColumn.name);
    }
}
