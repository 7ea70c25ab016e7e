/*
 * Named list result pairing a sync status with the per-person completed-course summaries.
 */
package com.calrirel.android.coursemanagement;

import com.calrirel.android.datamodel2.common.ListResult;
import com.calrirel.android.datamodel2.common.SyncStatus;

import java.util.List;

public class CompletedCourseAssignmentList extends ListResult<CourseSummary> {

    public CompletedCourseAssignmentList(SyncStatus syncStatus, List<CourseSummary> list) {
        super(syncStatus, list);
    }
}
