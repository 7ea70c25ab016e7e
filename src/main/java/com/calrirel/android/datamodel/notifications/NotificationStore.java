/*
 * Singleton store for the notification table. It supplies the static NotificationTable schema to
 * the generic EntityTable code and builds a NotificationColumnIndex for each cursor it is asked to
 * cache.
 */
package com.calrirel.android.datamodel.notifications;

import android.database.Cursor;

import com.calrirel.android.datamodel2.common.CursorColumns;
import com.calrirel.android.datamodel2.common.EntityTable;

public class NotificationStore extends EntityTable<NotificationRecord, CursorColumns> {

	private NotificationStore() {
		super("notification");
	}

	public static NotificationStore getInstance() {
		return instance;
	}

	private static final NotificationStore instance = new NotificationStore();
	public static final NotificationTable table = new NotificationTable("notification");

	@Override
	public com.calrirel.android.datamodel.columns.EntityTable<NotificationRecord> getRepository() {
		return table;
	}


	@Override
	protected NotificationColumnIndex createCache(Cursor cursor) {
		return new NotificationColumnIndex(cursor);
	}

	@Override
	public synchronized NotificationColumnIndex loadCache(Cursor cursor) {
		// The cast holds because createCache returns a NotificationColumnIndex.
		return (NotificationColumnIndex)super.loadCache(cursor);		
	}
}
