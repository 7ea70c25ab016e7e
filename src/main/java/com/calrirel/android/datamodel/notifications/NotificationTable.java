/*
 * Describes the notification table's columns and writes a NotificationRecord into an insert
 * statement. Two column sets exist: the full one, which bindValues fills, and a base set without
 * the four per-type id columns. The base set's qualified names form the notification part of the
 * joined select in queryActiveNotifications. Records whose change type is not logged are never
 * inserted.
 */
package com.calrirel.android.datamodel.notifications;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.datamodel.columns.IntegerColumn;
import com.calrirel.android.datamodel.columns.LongColumn;
import com.calrirel.android.datamodel.columns.PrefixedTextColumn;
import com.calrirel.android.datamodel.columns.TextColumn;

public class NotificationTable extends IdTable<NotificationRecord> {

	public final static PrefixedTextColumn resourceTypeColumn = new PrefixedTextColumn("resource_type");
	public final static TextColumn changeDateColumn = new TextColumn("change_date");
	public final static PrefixedTextColumn resourceIdColumn = new PrefixedTextColumn("resource_id");
	public final static PrefixedTextColumn empScheduleResourceIdColumn = new PrefixedTextColumn("emp_schedule_resource_id");
	public final static PrefixedTextColumn empShiftOfferResourceIdColumn = new PrefixedTextColumn("emp_shift_offer_resource_id");
	public final static PrefixedTextColumn empTimeOffResourceIdColumn = new PrefixedTextColumn("emp_time_off_resource_id");
	public final static PrefixedTextColumn empFeedItemResourceIdColumn = new PrefixedTextColumn("emp_feed_item_resource_id");
	public final static LongColumn changeTypeColumn = new LongColumn("change_type");
	public final static PrefixedTextColumn messageColumn = new PrefixedTextColumn("message");
	public final static IntegerColumn seenColumn = new IntegerColumn("seen");
	public final static LongColumn processStateColumn = new LongColumn("process_state");
	public final static LongColumn sequenceColumn = new LongColumn("sequence");
	public final static TextColumn expiryDateColumn = new TextColumn("expiry_date");

	/**
	 * Held only to produce the reduced qualified column list in getQualifiedColumns.
	 */
	private final NotificationBaseTable baseTable;

	public NotificationTable(String tableName) {
		super(tableName);
		addColumns(resourceTypeColumn
				,changeDateColumn
				,resourceIdColumn
				,empScheduleResourceIdColumn
				,empShiftOfferResourceIdColumn
				,empTimeOffResourceIdColumn
				,empFeedItemResourceIdColumn
				,changeTypeColumn
				,messageColumn
				,seenColumn
				,processStateColumn
				,sequenceColumn
				,expiryDateColumn);
		baseTable = new NotificationBaseTable(tableName);
	}

	/**
	 * Same table name and columns minus the four emp_*_resource_id ones, so JoinedColumnIndex
	 * never sees those columns.
	 */
	private static class NotificationBaseTable extends IdTable<NotificationRecord> {

		public NotificationBaseTable(String tableName) {
			super(tableName);
			addColumns(resourceTypeColumn
					,changeDateColumn
					,resourceIdColumn
					,changeTypeColumn
					,messageColumn
					,seenColumn
					,processStateColumn
					,sequenceColumn
					,expiryDateColumn);
		}

	}

	@Override
	public int bindValues(SQLiteStatement insert, NotificationRecord record) {
		// The base class binds its own columns first and returns the next free index. Each call
		// below uses index and then moves it on by one, in the same order as the constructor's
		// addColumns.
		int index = 0;
		index = super.bindValues(insert, record);
		// Enums are bound by ordinal, which the cursor constructors decode with values()[].
		insert.bindLong(index++, record.resourceType.ordinal());
		bindTimestamp(insert, index++, record.changeDate);
		// bindString rejects null, so resourceId and message must be set. The four id columns go
		// through bindNullableString because at most one of them is filled.
		insert.bindString(index++, record.resourceId);
		bindNullableString(insert, index++, record.scheduleResourceId);
		bindNullableString(insert, index++, record.shiftOfferResourceId);
		bindNullableString(insert, index++, record.timeOffResourceId);
		bindNullableString(insert, index++, record.feedItemResourceId);
		insert.bindLong(index++, record.changeType.ordinal());
		insert.bindString(index++, record.message);
		bindBoolean(insert, index++, record.seen);
		insert.bindLong(index++, record.processState.ordinal());
		insert.bindLong(index++, record.sequence);
		bindTimestamp(insert, index++, record.expiryDate);
		// Returns the next free index, following the same convention as super.bindValues.
		return index;
	}

	@Override
	protected void insertRow(SQLiteDatabase db, SQLiteStatement insert, NotificationRecord record) {
		//Don't store some change notification records
		if (record.changeType.isLogged()) {
			// Dropped records never reach the table, so takeUnprocessed and
			// queryActiveNotifications never see them.
			super.insertRow(db, insert, record);
		}
	}

	@Override
	public synchronized String getQualifiedColumns() {
		// Returns the base set, so selecting NotificationStore.table.getQualifiedColumns() leaves
		// out the per-type id columns.
		return baseTable.getQualifiedColumns();
	}
}
