/*
 * Caches the column positions of a plain notification-table cursor, so NotificationRecord's cursor
 * constructor can read each row by index instead of looking up names per row. Unlike
 * JoinedColumnIndex, it also locates the four denormalized resource-id columns and knows nothing
 * of joined tables.
 */
package com.calrirel.android.datamodel.notifications;

import android.database.Cursor;

import com.calrirel.android.datamodel2.common.CursorColumns;

public class NotificationColumnIndex extends CursorColumns {
	public final int resourceTypeIndex;
	public final int changeDateIndex;
	public final int resourceIdIndex;
	public final int empScheduleResourceIdIndex;
	public final int empShiftOfferResourceIdIndex;
	public final int empTimeOffResourceIdIndex;
	public final int empFeedItemResourceIdIndex;
	public final int messageIndex;
	public final int changeTypeIndex;
	public final int seenIndex;
	public final int processStateIndex;
	public final int sequenceIndex;
	public final int expiryDateIndex;

	public NotificationColumnIndex(Cursor cursor) {
		super(cursor);
		// Each lookup yields -1 when the cursor lacks that column. The instance is built once per
		// cursor and shared across its rows, as takeUnprocessed does through
		// NotificationStore.loadCache.
		this.resourceTypeIndex = cursor.getColumnIndex(NotificationTable.resourceTypeColumn.name);
		this.changeDateIndex = cursor.getColumnIndex(NotificationTable.changeDateColumn.name);
		this.resourceIdIndex = cursor.getColumnIndex(NotificationTable.resourceIdColumn.name);
		// These four columns hold the per-type copies of resourceId that NotificationRecord fills.
		this.empScheduleResourceIdIndex = cursor.getColumnIndex(NotificationTable.empScheduleResourceIdColumn.name);
		this.empShiftOfferResourceIdIndex = cursor.getColumnIndex(NotificationTable.empShiftOfferResourceIdColumn.name);
		this.empTimeOffResourceIdIndex = cursor.getColumnIndex(NotificationTable.empTimeOffResourceIdColumn.name);
		this.empFeedItemResourceIdIndex = cursor.getColumnIndex(NotificationTable.empFeedItemResourceIdColumn.name);
		this.messageIndex = cursor.getColumnIndex(NotificationTable.messageColumn.name);
		this.changeTypeIndex = cursor.getColumnIndex(NotificationTable.changeTypeColumn.name);
		this.seenIndex = cursor.getColumnIndex(NotificationTable.seenColumn.name);
		this.processStateIndex = cursor.getColumnIndex(NotificationTable.processStateColumn.name);
		this.sequenceIndex = cursor.getColumnIndex(NotificationTable.sequenceColumn.name);
		this.expiryDateIndex = cursor.getColumnIndex(NotificationTable.expiryDateColumn.name);
	}
}
