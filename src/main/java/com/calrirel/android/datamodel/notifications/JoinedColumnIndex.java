/*
 * Resolves, once per cursor, the column positions needed to read a row of the notification query
 * that is left-joined with roster, shift offer and time off rows. The notification columns are
 * looked up by name here, and the three nested column sets locate the joined tables' columns.
 * JoinedNotification then reads each row through these stored positions.
 */
package com.calrirel.android.datamodel.notifications;

import android.database.Cursor;

import com.calrirel.android.actions.TimeOffColumns;
import com.calrirel.android.roster3.RosterCursorColumns;
import com.calrirel.android.data.shiftoffer.ShiftOfferColumns;
import com.calrirel.android.datamodel2.common.CursorColumns;

public class JoinedColumnIndex extends CursorColumns {
	public final int resourceTypeIndex;
	public final int changeDateIndex;
	public final int resourceIdIndex;
	public final int messageIndex;
	public final int changeTypeIndex;
	public final int seenIndex;
	public final int processStateIndex;
	public final int sequenceIndex;
	public final int expiryDateIndex;

	public final RosterCursorColumns scheduleColumns;
	public final ShiftOfferColumns shiftOfferColumns;
	public final TimeOffColumns timeOffColumns;

	public JoinedColumnIndex(Cursor cursor) {
		super(cursor);
		// getColumnIndex gives -1 for a name the cursor lacks, so each name looked up here has to
		// be in the query's select list.
		this.resourceTypeIndex = cursor.getColumnIndex(NotificationTable.resourceTypeColumn.name);
		this.changeDateIndex = cursor.getColumnIndex(NotificationTable.changeDateColumn.name);
		this.resourceIdIndex = cursor.getColumnIndex(NotificationTable.resourceIdColumn.name);
		this.messageIndex = cursor.getColumnIndex(NotificationTable.messageColumn.name);
		this.changeTypeIndex = cursor.getColumnIndex(NotificationTable.changeTypeColumn.name);
		this.seenIndex = cursor.getColumnIndex(NotificationTable.seenColumn.name);
		this.processStateIndex = cursor.getColumnIndex(NotificationTable.processStateColumn.name);
		this.sequenceIndex = cursor.getColumnIndex(NotificationTable.sequenceColumn.name);
		this.expiryDateIndex = cursor.getColumnIndex(NotificationTable.expiryDateColumn.name);

		this.scheduleColumns = new RosterCursorColumns(cursor);
		// These prefixes name the emp_shift_offer and emp_time_off tables joined in
		// queryActiveNotifications; the schedule columns take no prefix.
		this.shiftOfferColumns = new ShiftOfferColumns(cursor, "emp_shift_offer__");
		this.timeOffColumns = new TimeOffColumns(cursor, "emp_time_off__");
	}
}
