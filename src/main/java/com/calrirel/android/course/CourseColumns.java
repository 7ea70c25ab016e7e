/*
 * Resolves the due date, estimated time and status column positions on top of the shared course
 * columns, by the names CourseBinder declares.
 */
package com.calrirel.android.course;

import android.database.Cursor;

public class CourseColumns extends BaseCourseColumns {

  public final int dueDateIndex;
  public final int estimatedTimeIndex;
  public final int statusIndex;

  protected CourseColumns(Cursor cursor) {
    super(cursor);
    dueDateIndex = cursor.getColumnIndex(CourseBinder.dueDateColumn.name);
    estimatedTimeIndex = cursor.getColumnIndex(CourseBinder.estimatedTimeColumn.name);
    statusIndex = cursor.getColumnIndex(CourseBinder.statusColumn.name);
  }
}
