/*
 * Wraps the list of current courses a loader delivers, together with its sync status.
 */
package com.calrirel.android.course;

import com.calrirel.android.datamodel2.common.ListResult;
import com.calrirel.android.datamodel2.common.SyncStatus;

import java.util.List;

public class CourseList extends ListResult<Course> {

  public CourseList(SyncStatus status, List<Course> source) {
    super(status, source);
  }
}
