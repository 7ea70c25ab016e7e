/*
 * Declares the table columns common to both course tables and binds a course's shared fields to an
 * SQLite statement. Subclasses add their own columns after these and bind them after the base
 * fields, continuing from the parameter index returned here.
 */
package com.calrirel.android.course;

import android.database.sqlite.SQLiteStatement;

import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.datamodel.columns.IntegerColumn;
import com.calrirel.android.datamodel.columns.PrefixedTextColumn;

public class BaseCourseBinder<T extends BaseCourse> extends IdTable<T> {

  public static final PrefixedTextColumn titleColumn = new PrefixedTextColumn("title");
  public static final PrefixedTextColumn descriptionColumn = new PrefixedTextColumn("description");
  public static final PrefixedTextColumn businessIdColumn = new PrefixedTextColumn("business_id");
  public static final PrefixedTextColumn businessNameColumn = new PrefixedTextColumn("business_name");
  public static final IntegerColumn hasTestColumn = new IntegerColumn("has_test");


  public BaseCourseBinder(String tableName) {
    super(tableName);
    addColumns(titleColumn, descriptionColumn, businessIdColumn, businessNameColumn, hasTestColumn);
  }

  /**
   * Calls IdTable's bindValues directly rather than a subclass override, so a subclass bindValues
   * that calls this method does not recurse; the returned index is the next free parameter.
   */
  public int bindBaseFields(SQLiteStatement stmt, T tableRow) {
    int param = super.bindValues(stmt, tableRow);
    stmt.bindString(param++, tableRow.title);
    bindNullableString(stmt, param++, tableRow.description);
    stmt.bindString(param++, tableRow.businessId);
    stmt.bindString(param++, tableRow.businessName);
    bindBoolean(stmt, param++, tableRow.hasTest);
    return param;
  }
}
