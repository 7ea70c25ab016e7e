/*
 * Result of CompletedCourseLoader: the sync status plus a group of entries, which stays null
 * unless the repository was filled and rows were found.
 */
package com.calrirel.android.coursemanagement;

import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.datamodel2.common.SyncStatus;

public class CompletedCourseResult extends Result {
    public MgrAssignmentGroup group;

    public CompletedCourseResult(SyncStatus status) {
        super(status);
    }
}
