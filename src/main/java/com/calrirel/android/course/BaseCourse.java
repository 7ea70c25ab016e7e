/*
 * Holds the course fields shared by current and completed courses, built from a server JSON object
 * or from a local table row whose column positions a BaseCourseColumns resolved beforehand.
 */
package com.calrirel.android.course;

import android.database.Cursor;

import com.calrirel.android.datamodel2.common.Entity;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseCourse extends Entity {

  public final String title;
  public final String description;
  public final String businessId;
  public final String businessName;
  public final boolean hasTest;

  public BaseCourse(JSONObject json) throws JSONException {
    super(json);
    title = json.getString("Title");
    description = json.getString("Description");
    businessId = json.getString("BusinessId");
    businessName = json.getString("BusinessName");
    hasTest = json.getBoolean("HasTest");
  }

  public BaseCourse(Cursor cursor, BaseCourseColumns columns) {
    super(cursor, columns);
    title = cursor.getString(columns.titleIndex);
    description = cursor.getString(columns.descriptionIndex);
    businessId = cursor.getString(columns.businessIdIndex);
    businessName = cursor.getString(columns.businessNameIndex);
    // The flag is stored as an integer, so any nonzero value reads as true.
    hasTest = cursor.getInt(columns.hasTestIndex) != 0;
  }
}
