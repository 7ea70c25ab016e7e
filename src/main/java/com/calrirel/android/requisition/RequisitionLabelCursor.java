package com.calrirel.android.requisition;

import android.database.Cursor;

public class RequisitionLabelCursor extends RequisitionChildColumns {

  public RequisitionLabelCursor(Cursor cursor) {
    super(cursor);

    // Stored as name, although it is looked up through nameColumn, whose column is "name".
    name = cursor.getColumnIndex(RequisitionLabelTable.nameColumn.name);
  }

  public final int name;
}
