/*
 * Single shared description of the emp_course table that pairs a CourseBinder with a CourseColumns
 * cursor cache; notifyNewCourses casts loadCache's result to CourseColumns.
 */
package com.calrirel.android.course;

import android.database.Cursor;

import com.calrirel.android.datamodel2.common.CursorColumns;
import com.calrirel.android.datamodel2.common.EntityTable;

public class EmpCourseTable extends EntityTable<Course, CursorColumns> {

	public static final EmpCourseTable INSTANCE = new EmpCourseTable();
	
	/**
	 * Assigned after INSTANCE is built, so the constructor must not read it.
	 */
	private static final CourseBinder table = new CourseBinder("emp_course");

	private EmpCourseTable() {
		super("emp_course");
	}

	@Override
	protected CourseColumns createCache(Cursor cr) {
		return new CourseColumns(cr);
	}
	
	@Override
	public com.calrirel.android.datamodel.columns.EntityTable<Course> getRepository() {
		return table;
	}
}
