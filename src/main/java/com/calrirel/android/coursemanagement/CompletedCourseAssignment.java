/*
 * Extends an assignment with three completion timestamps. From JSON, the content completion date
 * is required, the test-passed date is optional, and the course completion date is chosen from
 * them by whether the course has a test. From the database all three are read back as stored, so
 * the chosen value is not worked out again there.
 */
package com.calrirel.android.coursemanagement;

import android.database.Cursor;

import com.calrirel.android.appstate.DateUtils;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.logging.DateHelper;

import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class CompletedCourseAssignment extends AssignmentBase<MgrCompletedCourse> {
    public final Date contentCompletionDate;
    public final Date testPassedDate;
    public final Date courseCompletionDate;

    public CompletedCourseAssignment(JSONObject json, MgrCompletedCourse entity) throws JSONException {
        super(json, entity);
        // JSON dates are read in the time zone of the manager context, fetched when the object is
        // built.
        final TimeZone tz = UserContextManager.getManagerContext().getTimeZone();

        contentCompletionDate = DateHelper.parseJsonDateInZone(json.getString("ContentCompletionDate"), tz);
        // A missing TestPassedDate key gives null; null is also the default value handed to the
        // parser.
        testPassedDate = json.has("TestPassedDate")
                ? DateHelper.parseDateOrDateTimeDefault(json.getString("TestPassedDate"), null, tz)
                : null;

        // Courses without a test count as completed once their content is completed.
        courseCompletionDate = entity.hasTest ? testPassedDate : contentCompletionDate;
    }

    public CompletedCourseAssignment(Cursor c, MgrCompletedCourse entity, CompletedCourseColumns columns) {
        super(c, entity, columns);
        // All three stored dates go through parseNullableDate, including course completion, which
        // is taken from its own column rather than picked again from the other two.
        contentCompletionDate = DateUtils.parseNullableDate(c.getString(columns.contentCompletionDateIndex));
        testPassedDate = DateUtils.parseNullableDate(c.getString(columns.testPassedDateIndex));
        courseCompletionDate = DateUtils.parseNullableDate(c.getString(columns.courseCompletionDateIndex));
    }
}
