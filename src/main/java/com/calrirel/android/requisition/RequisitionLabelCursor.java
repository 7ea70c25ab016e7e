package com.calrirel.android.requisition;

import android.database.Cursor;

public class RequisitionLabelCursor extends RequisitionChildColumns {

  public RequisitionLabelCursor(Cursor cursor) {
    super(cursor);

    // Stored as name, although it is looked up through name2, whose column is "name".
    name = cursor.getColumnIndex(RequisitionLabelTable.name2.name);
  }

  public final int name;
}
