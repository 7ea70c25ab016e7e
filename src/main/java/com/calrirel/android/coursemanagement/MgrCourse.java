/*
 * A manager course together with its assignments, built either from JSON or from a database
 * cursor. The JSON constructor makes one CourseAssignment per element of CourseAssignments, each
 * linked to this course. writeChildRows upserts them into CourseAssignmentTable after the base
 * class has written its own child rows. The cursor constructor reloads them from that table in the
 * given order and direction.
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

public class MgrCourse extends AssignmentRecord {
	public final List<CourseAssignment> assignments;

	public MgrCourse(JSONObject json) throws JSONException {
		super(json);

		assignments = new ArrayList<CourseAssignment>();
		// getJSONArray throws JSONException when the key is missing, which fails the whole course
		// parse.
		JSONArray list = json.getJSONArray("CourseAssignments");
		for (int i = 0; i < list.length(); i++) {
			assignments.add(new CourseAssignment(list.getJSONObject(i), this));
		}
	}

	@Override
	public void writeChildRows(SQLiteDatabase db) {
		super.writeChildRows(db);

		CourseAssignmentTable.getInstance().upsertAll(db, assignments);
	}

	public MgrCourse(SQLiteDatabase db, Cursor cursor,
			MgrCourseCursor columnsCache, CourseSortOrder order,
			SortOrder direction) {
		super(cursor, columnsCache);
		this.assignments = CourseAssignmentTable.getInstance().listForOwner(db,
				this, order, direction);
	}
}
