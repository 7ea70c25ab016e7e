/*
 * A completed course together with its assignments, built either from JSON or from a database
 * cursor. The JSON constructor makes one CompletedCourseAssignment per element of
 * CourseAssignments, each linked back to this course. writeChildRows upserts them after the base
 * class has written its own child rows. The cursor constructor reloads them from
 * CompletedCourseAssignments with the given sort order, direction and window start.
 */
package com.calrirel.android.coursemanagement;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.coursestatus.CourseSortOrder;
import com.calrirel.android.datamodel2.common.SortOrder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MgrCompletedCourse extends AssignmentRecord {
	public final List<CompletedCourseAssignment> assignments;

	public MgrCompletedCourse(JSONObject json) throws JSONException {
		super(json);

		assignments = new ArrayList<CompletedCourseAssignment>();
		// getJSONArray throws JSONException when CourseAssignments is missing or is not an array,
		// so the whole course fails to parse instead of ending up with no assignments.
		final JSONArray list = json.getJSONArray("CourseAssignments");
		for (int i = 0; i < list.length(); i++) {
			assignments.add(new CompletedCourseAssignment(list
					.getJSONObject(i), this));
		}
	}

	@Override
	public void writeChildRows(SQLiteDatabase db) {
		super.writeChildRows(db);

		CompletedCourseAssignments.getInstance().upsertAll(db, assignments);
	}

	public MgrCompletedCourse(SQLiteDatabase db, Cursor cursor,
			CompletedCourseRow columns, CourseSortOrder order,
			SortOrder direction, String windowStart) {
		super(cursor, columns);
		this.assignments = CompletedCourseAssignments.getInstance()
				.listAssignments(db, this, order, direction, windowStart);
	}
}
