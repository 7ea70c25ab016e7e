/*
 * Holds one person's assignment to a course, built either from a server JSON object or from a
 * stored database row. Both constructors fill the same final fields, so a row read back from the
 * database carries what AssignmentTable bound from the parsed object. The due date is split into
 * year, month and day integers taken from fixed character positions of a text date.
 */
package com.calrirel.android.coursemanagement;

import android.database.Cursor;

import com.calrirel.android.coursestatus.CourseResult;
import com.calrirel.android.datamodel2.common.Entity;
import com.calrirel.android.logging.TextUtils2;

import org.json.JSONException;
import org.json.JSONObject;

public class AssignmentBase<P extends AssignmentRecord> extends Entity {
    public final String courseId;
    public final String personId;
    public final String personFirstName;
    public final String personLastName;
    public final int dueYear;
    public final int dueMonth;
    public final int dueDay;
    public final CourseResult courseStatus;

    public AssignmentBase(JSONObject json, P entity) throws JSONException {
        super(json);
        // From JSON the course id comes from the parent entity passed in, not from the JSON object
        // itself.
        courseId = entity.getSelectorId();
        personId = json.getString("PersonId");
        personFirstName = json.getString("PersonFirstName");
        personLastName = json.getString("PersonLastName");

        // An absent, JSON-null or empty DueDate leaves all three parts at 0; otherwise the text
        // must hold the year at offsets 0-3, the month at 5-6 and the day at 8-9, or parseInt
        // throws.
        final String dueDate = json.isNull("DueDate") ? null : json.getString("DueDate");
        if (!TextUtils2.isNullOrEmpty(dueDate)) {
            dueYear = Integer.parseInt(dueDate.substring(0, 4));
            dueMonth = Integer.parseInt(dueDate.substring(5, 7));
            dueDay = Integer.parseInt(dueDate.substring(8, 10));
        } else {
            dueYear = dueMonth = dueDay = 0;
        }
        courseStatus = CourseResult.fromValue(json.getInt("CourseStatus"));
    }

    public AssignmentBase(Cursor c, P entity, AssignmentColumns columns) {
        super(c, columns);
        // From the database the course id is read from the row rather than from the parent entity.
        courseId = c.getString(columns.courseIdIndex);
        personId = c.getString(columns.personIdIndex);
        personFirstName = c.getString(columns.personFirstNameIndex);
        personLastName = c.getString(columns.personLastNameIndex);

        // The stored due date must be non-null and at least ten characters long, because it is
        // split at the same fixed offsets as the JSON value with no empty check first.
        final String dueDate = c.getString(columns.dueDateIndex);
        dueYear = Integer.parseInt(dueDate.substring(0, 4));
        dueMonth = Integer.parseInt(dueDate.substring(5, 7));
        dueDay = Integer.parseInt(dueDate.substring(8, 10));

        courseStatus = CourseResult.fromValue(c.getInt(columns.courseStatusIndex));
    }
}
