/*
 * Cursor column cache for completed-course rows, adding nothing to its base.
 */
package com.calrirel.android.coursemanagement;

import android.database.Cursor;

public class CompletedCourseRow extends MgrCourseCursor {

    public CompletedCourseRow(Cursor cursor) {
        super(cursor);
    }
}
