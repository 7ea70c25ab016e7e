/*
 * A roster shift that also records whether it is the user's own. It is built either from JSON
 * under its parent roster's selector id, or from a cursor row that supplies the roster id column.
 */
package com.calrirel.android.roster3;

import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

public class RosterShift
		        extends com.calrirel.android.roster2.RosterEntry
{
	public boolean isMine;

	public RosterShift(final JSONObject json, final Roster parent)
			throws JSONException {
		super(json, parent.getSelectorId());
	}

	public RosterShift(final Cursor cursor, final RosterShiftCursorIndex indices) {
		super(cursor, indices, cursor.getString(indices.rosterIdIndex));

		// The index check lets cursors without the is_mine column give false instead of reading
		// column -1.
		this.isMine = indices.isMineIndex >= 0 && cursor.getInt(indices.isMineIndex) != 0;
	}
}
