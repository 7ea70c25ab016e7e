/*
 * Binds the mgr_i9_status table to I9 records. The single INSTANCE builds an I9ColumnIndexes for
 * each cursor, and getRepository hands out the I9Table schema, statusSchema, which lists and binds
 * the columns.
 */
package com.calrirel.android.i9;

import android.database.Cursor;

import com.calrirel.android.datamodel2.common.CursorColumns;
import com.calrirel.android.datamodel2.common.EntityTable;

public class I9StatusTable extends EntityTable<I9Record, CursorColumns>
{
	public static final I9StatusTable INSTANCE = new I9StatusTable();
	public static final I9Table statusSchema = new I9Table("mgr_i9_status");
	
	private I9StatusTable()
	{
		super("mgr_i9_status");
	}

	@Override
	protected I9ColumnIndexes createCache(Cursor cursor)
	{
		return new I9ColumnIndexes(cursor);
	}

	/**
	 * Narrows the type for callers such as the list loader; it is synchronized because every
	 * caller shares INSTANCE.
	 */
	@Override
	public synchronized I9ColumnIndexes loadCache(Cursor cursor)
	{
		return (I9ColumnIndexes)super.loadCache(cursor);
	}

	@Override
	public com.calrirel.android.datamodel.columns.EntityTable<I9Record> getRepository()
	{
		return statusSchema;
	}
}
