/*
 * Extends the shared course binding with the three completion date columns of the completed course
 * table.
 */
package com.calrirel.android.course;

import android.database.sqlite.SQLiteStatement;

import com.calrirel.android.datamodel.columns.TextColumn;

public class CompletedCourseBinder extends BaseCourseBinder<CompletedCourse> {

  public static final TextColumn contentCompletionDateColumn = new TextColumn("content_completion_date");
  public static final TextColumn testPassedDateColumn = new TextColumn("test_passed_date");
  public static final TextColumn courseCompletionDateColumn = new TextColumn("course_completion_date");


  public CompletedCourseBinder(String tableName) {
    super(tableName);
    addColumns(contentCompletionDateColumn, testPassedDateColumn, courseCompletionDateColumn);
  }

  @Override
  public int bindValues(SQLiteStatement stmt, CompletedCourse tableRow) {
    int param = super.bindBaseFields(stmt, tableRow);
    bindTimestamp(stmt, param++, tableRow.contentCompletionDate);
    bindNullableTimestamp(stmt, param++, tableRow.testPassedDate);
    bindTimestamp(stmt, param++, tableRow.completionDate);
    return param;
  }
}
