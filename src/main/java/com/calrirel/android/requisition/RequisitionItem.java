/*
 * Holds one requisition item, built either from a server JSON object or from a stored row, with
 * details text and a cost in dollars.
 */
package com.calrirel.android.requisition;

import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

public class RequisitionItem extends RequisitionChild {

  public RequisitionItem(JSONObject json, String parentId) throws JSONException {
    super(json, parentId);

    details = json.getString("Details");
    // isNull is true when CostInCents is absent or JSON null. Otherwise 1999 cents becomes a cost
    // of 19.99.
    if (json.isNull("CostInCents")) {
      // Cost is in dollars.
      cost = json.getDouble("Cost");
    }
    else {
      // Convert Cost in cents to Cost in dollars.
      cost = json.getDouble("CostInCents") / 100.0;
    }
  }

  public RequisitionItem(Cursor cursor, RequisitionItemCursor columns) {
    super(cursor, columns);

    details = cursor.getString(columns.details);
    cost = cursor.getDouble(columns.cost);
  }

  public final String details;
  public final Double cost;
}
