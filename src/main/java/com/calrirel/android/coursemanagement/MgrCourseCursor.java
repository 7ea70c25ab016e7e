/*
 * Resolves, once per cursor, where each MgrCourseTableBase column sits in the cursor. Row readers
 * such as MgrCourse can then fetch values by position instead of looking up names for every row.
 */
package com.calrirel.android.coursemanagement;

import android.database.Cursor;

import com.calrirel.android.datamodel2.common.CursorColumns;

public class MgrCourseCursor extends CursorColumns {
    public final int titleIndex;
    public final int descriptionIndex;
    public final int currentDueDateIndex;
    public final int futureDueDateIndex;
    public final int futureDueDateTypeIndex;
    public final int estimatedTimeIndex;
    public final int hasTestIndex;

    protected MgrCourseCursor(Cursor c) {
        super(c);
        // Cursor.getColumnIndex returns -1 when a column is absent from the query's projection, so
        // these fields can hold -1.
        titleIndex = c.getColumnIndex(MgrCourseTableBase.titleColumn.name);
        descriptionIndex = c.getColumnIndex(MgrCourseTableBase.descriptionColumn.name);
        currentDueDateIndex = c.getColumnIndex(MgrCourseTableBase.currentEmployeeDueDateColumn.name);
        futureDueDateIndex = c.getColumnIndex(MgrCourseTableBase.futureEmployeeDueDateColumn.name);
        futureDueDateTypeIndex = c.getColumnIndex(MgrCourseTableBase.futureEmployeeDueDateTypeColumn.name);
        estimatedTimeIndex = c.getColumnIndex(MgrCourseTableBase.estimatedTimeColumn.name);
        hasTestIndex = c.getColumnIndex(MgrCourseTableBase.hasTestColumn.name);
    }
}
