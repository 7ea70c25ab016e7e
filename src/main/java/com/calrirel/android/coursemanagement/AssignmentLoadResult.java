/*
 * Detail-load result: the base holds the sync status, and the field holds the loaded completed
 * course or stays null.
 */
package com.calrirel.android.coursemanagement;

import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.datamodel2.common.SyncStatus;

public class AssignmentLoadResult extends Result {
    public MgrCompletedCourse assignment;

    public AssignmentLoadResult(SyncStatus status) {
        super(status);
    }
}
