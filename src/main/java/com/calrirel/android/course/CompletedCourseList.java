/*
 * Wraps the list of completed courses a loader delivers, together with the sync status it was
 * built under.
 */
package com.calrirel.android.course;

import com.calrirel.android.datamodel2.common.ListResult;
import com.calrirel.android.datamodel2.common.SyncStatus;

import java.util.List;

public class CompletedCourseList extends ListResult<CompletedCourse> {

  public CompletedCourseList(SyncStatus status, List<CompletedCourse> source) {
    super(status, source);
  }
}
