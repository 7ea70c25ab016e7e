/*
 * One display row of the completed-course list, read at the current cursor position through
 * indexes cached in MgrCompletedCourseColumns. count is the per-course number of assignments
 * aggregated by the loader's query.
 */
package com.calrirel.android.coursemanagement;

import android.database.Cursor;

import com.calrirel.android.datamodel2.common.Entity;

public class MgrCompletedCourseRow extends Entity {
	public final String title;

	public final boolean hasTest;

	public final int count;

	public MgrCompletedCourseRow(Cursor cursor, MgrCompletedCourseColumns columns) {
		super(cursor.getString(columns.columnIndex));
		title = cursor.getString(columns.titleColumn);
		final String description = cursor.getString(columns.descriptionColumn);
		// Any nonzero flag value counts as having a test.
		hasTest = cursor.getInt(columns.hasTestColumn) != 0;
		count = cursor.getInt(columns.countColumn);
	}
}
