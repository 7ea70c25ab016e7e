/*
 * Finds the roster start, end, local start and time zone columns by their emp_roster__ prefixed
 * aliases in a roster query cursor.
 */
package com.calrirel.android.roster3;

import android.database.Cursor;

import com.calrirel.android.roster2.BusinessUnitTable;

public class RosterGroupCursorIndex {
	public final int startIndex;
	public final int endIndex;
	public final int keyIndex;
	public final int timeZoneIndex;

	public RosterGroupCursorIndex(final Cursor cursor) {
		this.startIndex = cursor.getColumnIndex("emp_roster__" + BusinessUnitTable.startDateColumn);
		this.endIndex = cursor.getColumnIndex("emp_roster__" + BusinessUnitTable.endDateColumn);
		// The group key is the roster's local start-date column, not its UTC start, so grouping
		// follows the business unit's calendar.
		this.keyIndex = cursor.getColumnIndex("emp_roster__" + BusinessUnitTable.startDateLocalColumn);
		this.timeZoneIndex = cursor.getColumnIndex("emp_roster__" + BusinessUnitTable.timeZoneColumn);
	}
}
