/*
 * Resolves the positions of the three completion date columns on top of the shared course columns,
 * by the names CompletedCourseBinder declares.
 */
package com.calrirel.android.course;

import android.database.Cursor;

public class CompletedCourseColumns extends BaseCourseColumns {

  public final int contentCompletionDateIndex;
  public final int testPassedDateIndex;
  public final int courseCompletionDateIndex;

  public CompletedCourseColumns(Cursor cursor) {
    super(cursor);
    contentCompletionDateIndex = cursor.getColumnIndex(CompletedCourseBinder.contentCompletionDateColumn.name);
    testPassedDateIndex = cursor.getColumnIndex(CompletedCourseBinder.testPassedDateColumn.name);
    courseCompletionDateIndex = cursor.getColumnIndex(CompletedCourseBinder.courseCompletionDateColumn.name);
  }
}
