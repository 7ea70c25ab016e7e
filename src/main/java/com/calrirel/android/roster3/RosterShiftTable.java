/*
 * A singleton query object for emp_roster_shift. It caches column indices per cursor as
 * RosterShiftCursorIndex objects and exposes the shared shiftSchema as its entity table.
 * RosterTable uses this singleton as its child query.
 */
package com.calrirel.android.roster3;

import android.database.Cursor;

import com.calrirel.android.datamodel.columns.EntityTable;
import com.calrirel.android.roster2.RosterQuery;

public class RosterShiftTable extends RosterQuery<RosterShift> {
	private static final RosterShiftTable instance = new RosterShiftTable();
	public static final RosterShiftColumns shiftSchema = new RosterShiftColumns("emp_roster_shift");

	private RosterShiftTable() {
		super("emp_roster_shift");
	}

	public static RosterShiftTable getInstance() {
		return instance;
	}

	@Override
	protected RosterShiftCursorIndex createCache(final Cursor cursor) {
		return new RosterShiftCursorIndex(cursor);
	}

	@Override
	public synchronized RosterShiftCursorIndex loadCache(final Cursor cursor) {
		// The cast depends on the parent's cache holding what createCache returns, which here is
		// always a RosterShiftCursorIndex.
		return (RosterShiftCursorIndex) super.loadCache(cursor);
	}

	@Override
	public EntityTable<RosterShift> getRepository() {
		return shiftSchema;
	}
}
