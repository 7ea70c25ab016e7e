package com.calrirel.android.coursemanagement;

import android.database.Cursor;

import com.calrirel.android.datamodel.columns.IdTable;

/**
 * Column indexes for the cursor produced by CompletedCourseLoader's join query.
 */
public class CompletedCourseEntryColumns {
    public final int completedCourseIdIndex;
    public final int courseIdIndex;
    public final int personIdIndex;
    public final int assignmentIndex;
    public final int courseCompletionDateIndex;

    public CompletedCourseEntryColumns(Cursor c) {
        completedCourseIdIndex = c.getColumnIndex("mgr_completed_course." + IdTable.idColumn.name);
        courseIdIndex = c.getColumnIndex(MgrCourseTableBase.titleColumn.name);
        personIdIndex = c.getColumnIndex(MgrCourseTableBase.descriptionColumn.name);
        assignmentIndex = c.getColumnIndex(MgrCourseTableBase.hasTestColumn.name);
        courseCompletionDateIndex = c.getColumnIndex(CompletedCourseTable.courseCompletionDateColumn.name);
    }
}
