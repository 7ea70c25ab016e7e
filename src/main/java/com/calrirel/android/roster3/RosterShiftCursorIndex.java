/*
 * Resolves the is_mine column index on top of the parent's roster column indices.
 */
package com.calrirel.android.roster3;

import android.database.Cursor;

public class RosterShiftCursorIndex
		        extends com.calrirel.android.roster2.RosterColumns {
	public final int isMineIndex;

	public RosterShiftCursorIndex(final Cursor cursor) {
		super(cursor);

		this.isMineIndex = cursor.getColumnIndex(RosterShiftColumns.isMineColumn.name);
	}
}
