/*
 * Cached refresh record that also keeps the last notification sequence. The sequence is persisted
 * as the decimal text of stringExtra1 and read back with parseLong, and reset sets it to 0.
 */
package com.calrirel.android.datamodel.notifications;

import android.database.Cursor;

import com.calrirel.android.datamodel2.common.CachedRecord;
import com.calrirel.android.datamodel2.common.CachedRecordColumns;

public class NotificationWatermark extends CachedRecord {

	public long lastSequence;
	
	public NotificationWatermark(String tableName) {
		super(tableName, false, false);
	}

	@Override
	public String getStringExtra1() {
		return Long.toString(this.lastSequence);
	}
	
	@Override
	public void reset(boolean doFlush, boolean lock) {
		super.reset(doFlush, lock);
		this.lastSequence = 0L;
	}
	
	public NotificationWatermark(Cursor cursor, CachedRecordColumns columns) {
		super(cursor, columns);
		// parseLong throws NumberFormatException if the stored text is null or not a number; for
		// example, "42" restores 42.
		this.lastSequence = Long.parseLong(cursor.getString(columns.stringExtra1Index));
	}

}
