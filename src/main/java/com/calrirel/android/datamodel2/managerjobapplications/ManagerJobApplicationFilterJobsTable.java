/*
 * Maintains, through RelationSync, the link table between job-application filters and
 * business-unit jobs. It can delete the links of every filter that matches an SQL condition, and
 * remove stale links scoped to one business unit.
 */
package com.calrirel.android.datamodel2.managerjobapplications;

import android.annotation.SuppressLint;
import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.relation.RelationSync;
import com.calrirel.android.datamodel2.managerjobapplicationfilters.ManagerJobApplicationFilterTable;
import com.calrirel.android.logging.Log2;

public final class ManagerJobApplicationFilterJobsTable extends RelationSync
{
	public static final ManagerJobApplicationFilterJobsTable INSTANCE = new ManagerJobApplicationFilterJobsTable();

	private ManagerJobApplicationFilterJobsTable()
	{
		super("manager_job_application_filter_jobs", "manager_job_application_filter", "business_unit_job_id");
	}

	/**
	 * The lint suppression covers String.format below, which formats with the default locale.
	 */
	@SuppressLint("DefaultLocale")
	public void deleteForFilter(SQLiteDatabase db, String filterSelector)
	{
		// filterSelector is spliced into the subquery as SQL text with no bind arguments, so it
		// must be a complete condition on manager_job_application_filter; for example "x=1" yields
		// "<owner> IN (SELECT <id> FROM manager_job_application_filter WHERE x=1)".
		int deleted = db.delete("manager_job_application_filter_jobs",
				link.ownerColumn +
						" IN (SELECT " + IdTable.idColumn +
						" FROM manager_job_application_filter" +
						" WHERE " + filterSelector + ')',
				null);

		// Logs only when at least one row went and debug logging is on, so no message is built
		// otherwise.
		if (deleted > 0 && Log2.isDebugEnabled())
			Log2.logTrace(String.format("ME_DATA_REFRESH: deleted %d rows from %s", deleted, "manager_job_application_filter_jobs"));
	}

	/**
	 * businessUnitId binds to the single ? in the condition on the filter table's business-unit column.
	 */
	public void deleteStaleForBusinessUnit(SQLiteDatabase db, String businessUnitId)
	{
		// The condition is qualified with the filter table name so the column stays unambiguous
		// when the base joins tables.
		deleteStale(db, "business_unit_job",
				"manager_job_application_filter." + ManagerJobApplicationFilterTable.businessUnitIdColumn.name + "=?", businessUnitId);
	}
}
