/*
 * Extends the shared course binding with the due date, estimated time and status columns of the
 * current course table.
 */
package com.calrirel.android.course;

import android.database.sqlite.SQLiteStatement;

import com.calrirel.android.datamodel.columns.LongColumn;
import com.calrirel.android.datamodel.columns.PrefixedTextColumn;

public class CourseBinder extends BaseCourseBinder<Course> {

  public static final LongColumn estimatedTimeColumn = new LongColumn("estimated_time");
  public static final PrefixedTextColumn dueDateColumn = new PrefixedTextColumn("due_date");
  public static final LongColumn statusColumn = new LongColumn("status");

  public CourseBinder(String tableName) {
    super(tableName);
    addColumns(dueDateColumn, estimatedTimeColumn, statusColumn);
  }

  @Override
  public int bindValues(SQLiteStatement stmt, Course tableRow) {
    int param = super.bindBaseFields(stmt, tableRow);
    // Zero-padded year-month-day text sorts in date order as plain strings, which the loader's due
    // date ordering depends on; the status is written as its ordinal.
    stmt.bindString(param++, String.format("%04d-%02d-%02d", tableRow.dueYear, tableRow.dueMonth, tableRow.dueDay));
    stmt.bindLong(param++, tableRow.estimatedTimeMinutes);
    stmt.bindLong(param++, tableRow.status.ordinal());
    return param;
  }
}
