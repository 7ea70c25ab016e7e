/*
 * A typed list result that pairs a sync status with the completed-course rows
 * MgrCompletedCourseListLoader builds.
 */
package com.calrirel.android.coursemanagement;

import com.calrirel.android.datamodel2.common.ListResult;
import com.calrirel.android.datamodel2.common.SyncStatus;

import java.util.List;

public class MgrCompletedCourseResult extends
		ListResult<MgrCompletedCourseRow> {
	public MgrCompletedCourseResult(SyncStatus g,
			List<MgrCompletedCourseRow> list) {
		super(g, list);
	}
}
