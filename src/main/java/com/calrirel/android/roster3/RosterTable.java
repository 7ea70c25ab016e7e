/*
 * A singleton list query over emp_roster with RosterShiftTable as its shift child. It caches
 * per-cursor column positions as RosterCursor objects and hands out the shared rosterSchema as its
 * entity table.
 */
package com.calrirel.android.roster3;

import android.database.Cursor;

import com.calrirel.android.datamodel.columns.EntityTable;
import com.calrirel.android.roster2.RosterListQuery;

public class RosterTable
		        extends RosterListQuery<Roster, RosterShift> {
	private static final RosterTable instance = new RosterTable();

	public static final RosterDao rosterSchema = new RosterDao("emp_roster");

	private RosterTable() {
		// The shift table singleton is passed in as the child query, so both singletons share one
		// shift query object.
		super("emp_roster", RosterShiftTable.getInstance());
	}

	public static RosterTable getInstance() {
		return instance;
	}

	@Override
	protected RosterCursor createCache(final Cursor cursor) {
		return new RosterCursor(cursor);
	}

	@Override
	public synchronized RosterCursor loadCache(final Cursor cursor) {
		// The cast follows from createCache here returning a RosterCursor.
		return (RosterCursor) super.loadCache(cursor);
	}

	@Override
	public EntityTable<Roster> getRepository() {
		return rosterSchema;
	}
}
