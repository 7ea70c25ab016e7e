/*
 * A result carrying a sync status and one MgrCourse. course is a public mutable field that stays
 * null until a caller assigns it.
 */
package com.calrirel.android.coursemanagement;

import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.datamodel2.common.SyncStatus;

public class MgrCourseAssignmentHolder extends Result {
	public MgrCourse course;

	public MgrCourseAssignmentHolder(SyncStatus status) {
		super(status);
	}
}
