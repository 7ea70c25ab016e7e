/*
 * Holds one block of roster entries that share a roster start key. Dates, time zone and key are
 * read from the row that opens the block, and entries starts empty for groupRosterByDate to fill.
 */
package com.calrirel.android.roster3;

import android.database.Cursor;

import com.calrirel.android.appstate.DateUtils;
import com.calrirel.android.logging.TimeZones;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class RosterGroup {
	public final Date startDate;
	public final Date endDate;
	public final String rosterKey;
	public final List<RosterEntry> entries;
	public final TimeZone timeZone;

	public RosterGroup(final Cursor cursor, final RosterGroupCursorIndex indices) {
		startDate = DateUtils.parseNullableDate(cursor.getString(indices.startIndex));
		endDate = DateUtils.parseNullableDate(cursor.getString(indices.endIndex));
		timeZone = TimeZones.timeZoneOrDefault(cursor.getString(indices.timeZoneIndex));
		// groupRosterByDate compares this key with each row's key to decide whether a row joins
		// this group or opens a new one.
		rosterKey = cursor.getString(indices.keyIndex);
		entries = new ArrayList<RosterEntry>();
	}
}
