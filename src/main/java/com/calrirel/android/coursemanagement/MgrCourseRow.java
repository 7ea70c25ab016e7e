/*
 * One display row of the manager course list, read at the current cursor position through indexes
 * cached in MgrCourseColumns. The due date is split into year, month and day numbers. pastDueCount
 * and upcomingCount start at zero and are the only mutable fields; the list loader increments them
 * as it walks this course's assignment rows.
 */
package com.calrirel.android.coursemanagement;

import android.database.Cursor;

import com.calrirel.android.coursestatus.DueDateType;
import com.calrirel.android.datamodel2.common.Entity;

public class MgrCourseRow extends Entity {
	public final String title;

	public final String subtitle;

	public final int year;

	public final int month;

	public final int day;

	public final DueDateType status;

	public final int estimatedTime;

	public int pastDueCount;

	public int upcomingCount;

	public final boolean hasTest;

	public MgrCourseRow(Cursor cursor, MgrCourseColumns columns) {
		super(cursor.getString(columns.columnIndex));
		title = cursor.getString(columns.titleColumn);
		subtitle = cursor.getString(columns.descriptionColumn);
		final String assignedDate = cursor.getString(columns.dueDateColumn);
		// Characters 0 to 3, 5 to 6 and 8 to 9 are parsed as numbers, so the value must be
		// zero-padded year-month-day. A shorter string throws StringIndexOutOfBoundsException,
		// non-digits throw NumberFormatException, and null throws NullPointerException.
		year = Integer.parseInt(assignedDate.substring(0, 4));
		month = Integer.parseInt(assignedDate.substring(5, 7));
		day = Integer.parseInt(assignedDate.substring(8, 10));
		estimatedTime = cursor.getInt(columns.estimatedTimeColumn);
		// The due-date type is read through DueDateType.fromValue.
		status = DueDateType.fromValue(cursor.getInt(columns.dueDateTypeColumn));
		hasTest = cursor.getInt(columns.hasTestColumn) != 0;
	}
}
