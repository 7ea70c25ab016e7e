/*
 * Result of CourseLoader: the sync status plus a group of CourseAssignmentRow items, null unless
 * the repository was filled and the query returned rows.
 */
package com.calrirel.android.coursemanagement;

import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.datamodel2.common.SyncStatus;

public class CourseResult extends Result {
    public MgrCompletedCourseGroup group;

    public CourseResult(SyncStatus status) {
        super(status);
    }
}
