/*
 * Looks up, once per cursor, the indexes of the last update column and the sync status columns, on
 * top of those IndexedRecord resolves, so job application rows can be read by index.
 */
package com.calrirel.android.jobapplication;

import android.database.Cursor;

import com.calrirel.android.datamodel2.common.EntityUpdater;
import com.calrirel.android.datamodel2.common.IndexedRecord;
import com.calrirel.android.datamodel2.common.StatusColumnIndices;

public class JobApplicationCursorColumns extends IndexedRecord {
	public final int lastUpdateIndex;
	public final StatusColumnIndices statusColumn;

	public JobApplicationCursorColumns(Cursor cursor) {
		super(cursor);
		// Cursor.getColumnIndex gives -1 when the query did not select this column.
		lastUpdateIndex = cursor.getColumnIndex(EntityUpdater.lastUpdateColumn.name);
		statusColumn = new StatusColumnIndices(cursor);
	}
}
