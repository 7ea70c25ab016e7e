/*
 * Adds completion dates to a course, parsed from the server's first course assignment or read back
 * from a stored row.
 */
package com.calrirel.android.course;

import android.database.Cursor;

import com.calrirel.android.appstate.DateUtils;
import com.calrirel.android.logging.DateHelper;
import com.calrirel.android.session.UserContextManager;

import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class CompletedCourse extends BaseCourse {

  public final Date contentCompletionDate;
  public final Date testPassedDate;
  public final Date completionDate;

  public CompletedCourse(JSONObject json) throws JSONException {
    super(json);
    JSONObject courseAssignments = json.optJSONArray("CourseAssignments").getJSONObject(0);
    // Dates in the JSON are read in the employee's time zone from the current user context.
    TimeZone tz = UserContextManager.getEmployeeContext().getTimeZone();
    contentCompletionDate = DateHelper.parseJsonDateInZone(courseAssignments.getString("ContentCompletionDate"), tz);
    // The test passed date stays null when the key is absent.
    testPassedDate = courseAssignments.has("TestPassedDate")
        ? DateHelper.parseDateOrDateTimeDefault(courseAssignments.getString("TestPassedDate"), null, tz)
        : null;
    // A course with a test counts as complete when its test was passed, and otherwise when its
    // content was finished; the cursor path reads this stored value back instead of recomputing
    // it.
    completionDate = hasTest ? testPassedDate : contentCompletionDate;

  }

  public CompletedCourse(Cursor cursor, CompletedCourseColumns columns) {
    super(cursor, columns);
    contentCompletionDate = DateUtils.parseNullableDate(cursor.getString(columns.contentCompletionDateIndex));
    testPassedDate = DateUtils.parseNullableDate(cursor.getString(columns.testPassedDateIndex));
    completionDate = DateUtils.parseNullableDate(cursor.getString(columns.courseCompletionDateIndex));
  }

}
