package com.calrirel.android.roster3;

import android.database.Cursor;

import com.calrirel.android.roster2.BusinessUnitTable;

/**
 * The time zone index points at the business unit time zone column.
 */
public class LabelCursorIndex extends RosterShiftCursorIndex {
	public final int timeZoneIndex;

	public LabelCursorIndex(final Cursor cursor) {
		super(cursor);
		this.timeZoneIndex = cursor.getColumnIndex(BusinessUnitTable.timeZoneColumn.name);
	}
}
