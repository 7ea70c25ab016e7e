/*
 * A course still assigned to the employee, holding its due date as separate year, month and day
 * numbers along with its estimated time and status. It is built from the first course assignment
 * in the server JSON or from a stored row.
 */
package com.calrirel.android.course;

import android.database.Cursor;

import com.calrirel.android.coursestatus.CourseResult;

import org.json.JSONException;
import org.json.JSONObject;

public class Course extends BaseCourse {

  public final int dueYear;
  public final int dueMonth;
  public final int dueDay;
  public final int estimatedTimeMinutes;
  public final CourseResult status;

  public Course(JSONObject json) throws JSONException {
    super(json);
    estimatedTimeMinutes = json.getInt("EstimatedTimeMinutes");
    JSONObject courseAssignments = json.optJSONArray("CourseAssignments").getJSONObject(0);
    // A null DueDate leaves all three parts at 0; the binder then writes 0000-00-00, which the
    // cursor constructor parses back to zeros.
    String dueDateStr = courseAssignments.isNull("DueDate") ? null : courseAssignments.getString("DueDate");
    if (dueDateStr != null) {
      // The substrings assume a yyyy-MM-dd prefix and take characters 0 to 3, 5 to 6 and 8 to 9.
      dueYear = Integer.parseInt(dueDateStr.substring(0, 4));
      dueMonth = Integer.parseInt(dueDateStr.substring(5, 7));
      dueDay = Integer.parseInt(dueDateStr.substring(8, 10));
    } else {
      dueYear = 0;
      dueMonth = 0;
      dueDay = 0;
    }
    status = CourseResult.fromValue(courseAssignments.getInt("CourseStatus"));
  }

  public Course(Cursor cursor, CourseColumns columns) {
    super(cursor, columns);
    String date = cursor.getString(columns.dueDateIndex);
    dueYear = Integer.parseInt(date.substring(0, 4));
    dueMonth = Integer.parseInt(date.substring(5, 7));
    dueDay = Integer.parseInt(date.substring(8, 10));
    estimatedTimeMinutes = cursor.getInt(columns.estimatedTimeIndex);
    status = CourseResult.fromValue(cursor.getInt(columns.statusIndex));
  }
}
