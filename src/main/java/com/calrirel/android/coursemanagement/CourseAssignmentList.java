/*
 * List result pairing MgrCourseRow items with the sync status they were loaded under.
 */
package com.calrirel.android.coursemanagement;

import com.calrirel.android.datamodel2.common.ListResult;
import com.calrirel.android.datamodel2.common.SyncStatus;

import java.util.List;

public class CourseAssignmentList extends ListResult<MgrCourseRow> {
    public CourseAssignmentList(SyncStatus result, List<MgrCourseRow> items) {
        super(result, items);
    }
}
