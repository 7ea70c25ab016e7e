/*
 * Named list result pairing a sync status with per-person course assignment rows.
 */
package com.calrirel.android.coursemanagement;

import com.calrirel.android.datamodel2.common.ListResult;
import com.calrirel.android.datamodel2.common.SyncStatus;

import java.util.List;

public class CourseAssignmentList2 extends ListResult<CourseAssignmentRow2> {

    public CourseAssignmentList2(SyncStatus syncStatus, List<CourseAssignmentRow2> list) {
        super(syncStatus, list);
    }
}
