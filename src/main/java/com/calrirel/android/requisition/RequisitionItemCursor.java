/*
 * Adds the positions of the details and cost columns to the shared child-row indices, looked up by
 * the names RequisitionItemTable declares.
 */
package com.calrirel.android.requisition;

import android.database.Cursor;

public class RequisitionItemCursor extends RequisitionChildColumns {

  public RequisitionItemCursor(Cursor cursor) {
    super(cursor);

    details = cursor.getColumnIndex(RequisitionItemTable.details.name);
    cost = cursor.getColumnIndex(RequisitionItemTable.cost.name);
  }

  public final int details;
  public final int cost;
}
