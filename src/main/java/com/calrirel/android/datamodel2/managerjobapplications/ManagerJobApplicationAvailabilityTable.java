/*
 * Reads the availability rows that belong to one job application through the generic EntityTable
 * base. The singleton supplies both the per-cursor column cache (createCache) and the row factory
 * (createRow). queryAvailability lists child rows by parent id in the order the caller gives, and
 * getRepository hands the base the table descriptor.
 */
package com.calrirel.android.datamodel2.managerjobapplications;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.datamodel2.common.CachedTable;
import com.calrirel.android.datamodel2.common.EntityTable;

import java.util.List;

public final class ManagerJobApplicationAvailabilityTable extends EntityTable<Availability, AvailabilityColumns>
		implements CachedTable.RowFactory<Availability, AvailabilityColumns>
{
	/**
	 * The constructor is private, so this shared instance is the only one.
	 */
	public static final ManagerJobApplicationAvailabilityTable INSTANCE = new ManagerJobApplicationAvailabilityTable();

	public static final AvailabilityTable TABLE = new AvailabilityTable("manager_job_application_availability");

	private ManagerJobApplicationAvailabilityTable()
	{
		super("manager_job_application_availability");
	}

	@Override
	public Availability createRow(SQLiteDatabase db, Cursor cursor, AvailabilityColumns columns)
	{
		return new Availability(cursor, columns);
	}

	@Override
	protected AvailabilityColumns createCache(Cursor cursor)
	{
		return new AvailabilityColumns(cursor);
	}

	public List<Availability> queryAvailability(SQLiteDatabase db, String applicationId, String orderBy)
	{
		// Passes itself as the row factory, so each row is built by createRow using the column
		// indices cached for that cursor.
		return listByParentOrdered(db, this, applicationId, orderBy);
	}

	@Override
	public com.calrirel.android.datamodel.columns.EntityTable<Availability> getRepository()
	{
		return TABLE;
	}
}
