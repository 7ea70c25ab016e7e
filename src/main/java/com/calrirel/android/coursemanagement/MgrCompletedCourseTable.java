/*
 * Describes the mgr_completed_course table: the id column plus the title, description and has-test
 * columns shared through MgrCourseTableBase. The static instance supplies qualified column names
 * to the completed-course list query.
 */
package com.calrirel.android.coursemanagement;

import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.datamodel.columns.Table;

public class MgrCompletedCourseTable extends Table {
	public static final MgrCompletedCourseTable instance = new MgrCompletedCourseTable();

	public MgrCompletedCourseTable() {
		super("mgr_completed_course");

		addColumns(IdTable.idColumn, MgrCourseTableBase.titleColumn,
				MgrCourseTableBase.descriptionColumn,
				MgrCourseTableBase.hasTestColumn);
	}
}
