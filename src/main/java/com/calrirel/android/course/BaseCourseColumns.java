/*
 * Looks up the positions of the shared course columns once per cursor, by the names
 * BaseCourseBinder declares, so each row can be read by index without repeating the name lookups.
 */
package com.calrirel.android.course;

import android.database.Cursor;

import com.calrirel.android.datamodel2.common.CursorColumns;

public class BaseCourseColumns extends CursorColumns {

  public final int titleIndex;
  public final int descriptionIndex;
  public final int businessIdIndex;
  public final int businessNameIndex;
  public final int hasTestIndex;

  protected BaseCourseColumns(Cursor cursor) {
    super(cursor);
    // getColumnIndex returns -1 when the cursor lacks the column.
    titleIndex = cursor.getColumnIndex(BaseCourseBinder.titleColumn.name);
    descriptionIndex = cursor.getColumnIndex(BaseCourseBinder.descriptionColumn.name);
    businessIdIndex = cursor.getColumnIndex(BaseCourseBinder.businessIdColumn.name);
    businessNameIndex = cursor.getColumnIndex(BaseCourseBinder.businessNameColumn.name);
    hasTestIndex = cursor.getColumnIndex(BaseCourseBinder.hasTestColumn.name);
  }
}
