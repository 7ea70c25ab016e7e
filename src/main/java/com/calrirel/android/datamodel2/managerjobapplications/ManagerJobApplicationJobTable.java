/*
 * Reads the jobs attached to one job application through the generic EntityTable base. The
 * singleton supplies the column-index cache and the row factory, while a private binder describes
 * the table. queryJobs returns the children of one application id in the order the caller gives.
 */
package com.calrirel.android.datamodel2.managerjobapplications;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.datamodel2.common.CachedTable;
import com.calrirel.android.datamodel2.common.EntityTable;

import java.util.List;

public final class ManagerJobApplicationJobTable extends EntityTable<ManagerJobApplicationJob, ManagerJobApplicationJobColumns>
		implements CachedTable.RowFactory<ManagerJobApplicationJob, ManagerJobApplicationJobColumns>
{
	public static final ManagerJobApplicationJobTable INSTANCE = new ManagerJobApplicationJobTable();

	/**
	 * Built with the same table name as the constructor, so the base reads and this descriptor
	 * refer to one table.
	 */
	private static final ManagerJobApplicationJobBinder JOB_DESCRIPTOR = new ManagerJobApplicationJobBinder("manager_job_application_job");

	private ManagerJobApplicationJobTable()
	{
		super("manager_job_application_job");
	}

	@Override
	public ManagerJobApplicationJob createRow(SQLiteDatabase db, Cursor cursor, ManagerJobApplicationJobColumns columns)
	{
		return new ManagerJobApplicationJob(cursor, columns);
	}

	@Override
	protected ManagerJobApplicationJobColumns createCache(Cursor cursor)
	{
		return new ManagerJobApplicationJobColumns(cursor);
	}

	public List<ManagerJobApplicationJob> queryJobs(SQLiteDatabase db, String applicationId, String orderBy)
	{
		// Passes itself as the row factory; each row becomes a ManagerJobApplicationJob built from
		// the indices cached for that cursor.
		return listByParentOrdered(db, this, applicationId, orderBy);
	}

	@Override
	public com.calrirel.android.datamodel.columns.EntityTable<ManagerJobApplicationJob> getRepository()
	{
		return JOB_DESCRIPTOR;
	}
}
