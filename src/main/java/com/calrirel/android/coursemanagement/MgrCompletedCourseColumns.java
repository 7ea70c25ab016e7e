/*
 * Caches the cursor column indexes that a completed-course row reads. Title, description and
 * has-test are looked up by their MgrCourseTableBase names, and count by the COUNT alias that the
 * list loader's query gives its aggregate.
 */
package com.calrirel.android.coursemanagement;

import android.database.Cursor;

import com.calrirel.android.datamodel2.common.CursorColumns;

public class MgrCompletedCourseColumns extends CursorColumns {
	public final int titleColumn;

	public final int descriptionColumn;

	public final int hasTestColumn;

	public final int countColumn;

	protected MgrCompletedCourseColumns(Cursor cursor) {
		super(cursor);

		titleColumn = cursor.getColumnIndex(MgrCourseTableBase.titleColumn.name);
		descriptionColumn = cursor
				.getColumnIndex(MgrCourseTableBase.descriptionColumn.name);
		hasTestColumn = cursor.getColumnIndex(MgrCourseTableBase.hasTestColumn.name);
		countColumn = cursor.getColumnIndex("COUNT");
	}
}
