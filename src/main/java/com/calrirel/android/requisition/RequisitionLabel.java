/*
 * Holds one requisition label on top of the shared child fields. Its name comes from the JSON Name
 * key or from the stored name column.
 */
package com.calrirel.android.requisition;

import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

public class RequisitionLabel extends RequisitionChild {
  public RequisitionLabel(JSONObject json, String parentId) throws JSONException {
    super(json, parentId);

    name = json.getString("Name");
  }

  public RequisitionLabel(Cursor cursor, RequisitionLabelCursor columns) {
    super(cursor, columns);

    name = cursor.getString(columns.name);
  }

  public final String name;
}
