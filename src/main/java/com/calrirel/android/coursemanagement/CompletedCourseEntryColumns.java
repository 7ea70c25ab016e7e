/*
 * Resolves column positions for the joined query in CompletedCourseLoader, where both joined
 * tables have an id column.
 */
package com.calrirel.android.coursemanagement;

import android.database.Cursor;

import com.calrirel.android.datamodel.columns.IdTable;

public class CompletedCourseEntryColumns {
    public final int completedCourseIdIndex;
    public final int titleIndex;
    public final int descriptionIndex;
    public final int hasTestIndex;
    public final int courseCompletionDateIndex;

    public CompletedCourseEntryColumns(Cursor c) {
        // The id is looked up by its table-qualified name, the same qualified form the loader's
        // SELECT uses, so the course id is meant rather than the assignment id.
        completedCourseIdIndex = c.getColumnIndex("mgr_completed_course." + IdTable.idColumn.name);
        titleIndex = c.getColumnIndex(MgrCourseTableBase.titleColumn.name);
        descriptionIndex = c.getColumnIndex(MgrCourseTableBase.descriptionColumn.name);
        hasTestIndex = c.getColumnIndex(MgrCourseTableBase.hasTestColumn.name);
        courseCompletionDateIndex = c.getColumnIndex(CompletedCourseTable.courseCompletionDateColumn.name);
    }
}
