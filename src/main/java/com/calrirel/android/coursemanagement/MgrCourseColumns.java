package com.calrirel.android.coursemanagement;

import android.database.Cursor;

import com.calrirel.android.datamodel2.common.CursorColumns;

/**
 * Column indexes for the manager course list query, resolved by name once per cursor.
 */
public class MgrCourseColumns extends CursorColumns {
	public final int titleColumn;

	public final int dateColumn;

	public final int assignedColumn;

	public final int completedColumn;

	public final int countColumn;

	public final int flagColumn;

	protected MgrCourseColumns(Cursor cursor) {
		super(cursor);
		titleColumn = cursor.getColumnIndex(MgrCourseTableBase.titleColumn.name);
		dateColumn = cursor
				.getColumnIndex(MgrCourseTableBase.descriptionColumn.name);
		// assigned comes from the future-employee due-date column, and completed from its
		// due-date-type column.
		assignedColumn = cursor
				.getColumnIndex(MgrCourseTableBase.futureEmployeeDueDateColumn.name);
		completedColumn = cursor
				.getColumnIndex(MgrCourseTableBase.futureEmployeeDueDateTypeColumn.name);
		// count is read from the estimated-time column.
		countColumn = cursor
				.getColumnIndex(MgrCourseTableBase.estimatedTimeColumn.name);
		flagColumn = cursor.getColumnIndex(MgrCourseTableBase.hasTestColumn.name);
	}
}
