/*
 * Resolves, once per cursor, the column positions a timed entity reads: the base columns, the
 * last-update column and the status columns.
 */
package com.calrirel.android.datamodel2.common;

import android.database.Cursor;

/**
 * Map with cursor indices for TimedEntity
 *
 */
public class ColumnMap extends CursorColumns {
	public final int lastUpdateIndex;
	public final StatusColumnIndices statusColumns;

	protected ColumnMap(Cursor source) {
		super(source);
		lastUpdateIndex = source.getColumnIndex(EntityUpdater.lastUpdateColumn.name);
		statusColumns = new StatusColumnIndices(source);
	}

}
