/*
 * Binds the mgr_course table to MgrCourse entities, with CourseAssignmentTable handed to the base
 * constructor. Column caches are MgrCourseCursor objects made by createCache, and loadCache
 * narrows the base result to that type. getRepository returns a separate CourseTable2 built for
 * the same table name.
 */
package com.calrirel.android.coursemanagement;

import android.database.Cursor;

import com.calrirel.android.datamodel2.common.CursorColumns;
import com.calrirel.android.datamodel2.common.EntityTable;

public class MgrCourseTable extends
		EntityTable<MgrCourse, CursorColumns> {
	public static final MgrCourseTable instance = new MgrCourseTable();
	public static final CourseTable2 table = new CourseTable2("mgr_course");

	private MgrCourseTable() {
		super("mgr_course", CourseAssignmentTable.getInstance());
	}

	@Override
	protected MgrCourseCursor createCache(Cursor cursor) {
		return new MgrCourseCursor(cursor);
	}

	@Override
	public synchronized MgrCourseCursor loadCache(Cursor cursor) {
		return (MgrCourseCursor) super.loadCache(cursor);
	}

	@Override
	public com.calrirel.android.datamodel.columns.EntityTable<MgrCourse> getRepository() {
		return table;
	}
}
