/*
 * Holds one requisition note on top of the shared child fields: its text plus the id, first name
 * and last name of its creator. The values come either from a JSON object or from a stored row.
 */
package com.calrirel.android.requisition;

import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

public class RequisitionNote extends RequisitionChild {

  public RequisitionNote(JSONObject json, String parentId) throws JSONException {
    super(json, parentId);

    // getString throws JSONException when any of these four keys is missing, so the whole note
    // fails to parse.
    text = json.getString("Text");
    createdById = json.getString("CreatedById");
    createdByFirstName = json.getString("CreatedByFirstName");
    createdByLastName = json.getString("CreatedByLastName");
  }

  public RequisitionNote(Cursor cursor, RequisitionNoteCursor columns) {
    super(cursor, columns);

    text = cursor.getString(columns.text);
    createdById = cursor.getString(columns.createdById);
    createdByFirstName = cursor.getString(columns.createdByFirstName);
    createdByLastName = cursor.getString(columns.createdByLastName);
  }

  public final String text;
  public final String createdById;
  public final String createdByFirstName;
  public final String createdByLastName;
}
