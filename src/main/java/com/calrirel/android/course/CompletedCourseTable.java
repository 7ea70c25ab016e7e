/*
 * Exposes the emp_completed_course table as one shared instance, pairing CompletedCourseColumns
 * for reading rows with a CompletedCourseBinder for writing them; the loader queries the same
 * table name directly.
 */
package com.calrirel.android.course;

import android.database.Cursor;

import com.calrirel.android.datamodel2.common.CursorColumns;
import com.calrirel.android.datamodel2.common.EntityTable;

public class CompletedCourseTable extends EntityTable<CompletedCourse, CursorColumns> {

  public static final CompletedCourseTable instance = new CompletedCourseTable();

  private static final CompletedCourseBinder binder = new CompletedCourseBinder("emp_completed_course");

  private CompletedCourseTable() {
    super("emp_completed_course");
  }

  @Override
  protected CompletedCourseColumns createCache(Cursor cursor) {
    return new CompletedCourseColumns(cursor);
  }

  @Override
  public com.calrirel.android.datamodel.columns.EntityTable<CompletedCourse> getRepository() {
    return binder;
  }
}
