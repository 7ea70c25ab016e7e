/*
 * Locates business-unit columns in a cursor, passing the emp_roster name to the parent lookup.
 */
package com.calrirel.android.roster3;

import android.database.Cursor;

public class RosterCursorColumns
		        extends com.calrirel.android.roster2.BusinessUnitColumns {

	public RosterCursorColumns(final Cursor cursor) {
		super(cursor, "emp_roster");
	}
}
