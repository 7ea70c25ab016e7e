package com.calrirel.android.roster3;

import android.database.Cursor;

/**
 * A shift with its time zone id taken from the row.
 */
public class LabelledRosterShift extends RosterShift {
	public final String timeZoneId;

	/**
	 * The cursor must carry the time zone column, as findNextShift selects it.
	 */
	public LabelledRosterShift(final Cursor cursor, final LabelCursorIndex indices) {
		super(cursor, indices);

		this.timeZoneId = cursor.getString(indices.timeZoneIndex);
	}

}
