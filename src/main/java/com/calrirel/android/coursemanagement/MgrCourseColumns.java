/*
 * Caches, once per cursor, the column indexes MgrCourseRow reads, resolved by the shared
 * MgrCourseTableBase column names. The id index that rows use as their entity id is inherited from
 * CursorColumns. The cached indexes are only valid for cursors with the same column layout as the
 * one passed in here.
 */
package com.calrirel.android.coursemanagement;

import android.database.Cursor;

import com.calrirel.android.datamodel2.common.CursorColumns;

public class MgrCourseColumns extends CursorColumns {
	public final int titleColumn;

	public final int descriptionColumn;

	public final int dueDateColumn;

	public final int dueDateTypeColumn;

	public final int estimatedTimeColumn;

	public final int hasTestColumn;

	protected MgrCourseColumns(Cursor cursor) {
		super(cursor);
		titleColumn = cursor.getColumnIndex(MgrCourseTableBase.titleColumn.name);
		descriptionColumn = cursor
				.getColumnIndex(MgrCourseTableBase.descriptionColumn.name);
		// The due date and its type come from the future-employee columns.
		dueDateColumn = cursor
				.getColumnIndex(MgrCourseTableBase.futureEmployeeDueDateColumn.name);
		dueDateTypeColumn = cursor
				.getColumnIndex(MgrCourseTableBase.futureEmployeeDueDateTypeColumn.name);
		estimatedTimeColumn = cursor
				.getColumnIndex(MgrCourseTableBase.estimatedTimeColumn.name);
		hasTestColumn = cursor.getColumnIndex(MgrCourseTableBase.hasTestColumn.name);
	}
}
