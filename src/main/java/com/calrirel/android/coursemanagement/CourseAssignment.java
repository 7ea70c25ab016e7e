/*
 * Assignment to a current course, taking all its fields from AssignmentBase with MgrCourse as the
 * parent entity type.
 */
package com.calrirel.android.coursemanagement;

import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseAssignment extends AssignmentBase<MgrCourse> {
    public CourseAssignment(JSONObject json, MgrCourse entity) throws JSONException {
        super(json, entity);
    }

    public CourseAssignment(Cursor c, MgrCourse entity, AssignmentColumns columns) {
        super(c, entity, columns);
    }
}
