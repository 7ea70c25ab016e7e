/*
 * Resolves the position of each I9 column by name once per cursor, so records can then read values
 * by index. The base class is given the cursor first.
 */
package com.calrirel.android.i9;

import android.database.Cursor;

import com.calrirel.android.datamodel2.common.CursorColumns;

public class I9ColumnIndexes extends CursorColumns
{
	public final int personIdColumn;
	public final int firstNameColumn;
	public final int lastNameColumn;
	public final int completeByDateColumn;
	public final int statusColumn;
	public final int reverificationDateColumn;

	/**
	 * Android's getColumnIndex returns -1 for a name the cursor lacks, so a query missing one of
	 * these columns leaves that field at -1.
	 */
	public I9ColumnIndexes(Cursor cursor)
	{
		super(cursor);
		personIdColumn = cursor.getColumnIndex(I9Table.PERSON_ID.name);
		firstNameColumn = cursor.getColumnIndex(I9Table.FIRST_NAME.name);
		lastNameColumn = cursor.getColumnIndex(I9Table.LAST_NAME.name);
		completeByDateColumn = cursor.getColumnIndex(I9Table.COMPLETE_BY_DATE.name);
		statusColumn = cursor.getColumnIndex(I9Table.STATUS.name);
		reverificationDateColumn = cursor.getColumnIndex(I9Table.REVERIFICATION_DATE.name);
	}
}
