package com.calrirel.android.roster3;

import android.database.Cursor;

import com.calrirel.android.roster2.BusinessUnitTable;

/**
 * The label index points at the business unit time zone column.
 */
public class LabelCursorIndex extends RosterShiftCursorIndex {
	public final int labelIndex;

	public LabelCursorIndex(final Cursor cursor) {
		super(cursor);
		this.labelIndex = cursor.getColumnIndex(BusinessUnitTable.timeZoneColumn.name);
	}
}
