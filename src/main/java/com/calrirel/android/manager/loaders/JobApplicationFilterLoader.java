/*
 * Counts the job applications that match one saved filter and one status, using the manager job
 * application repository. buildArguments packs the filter id, filter name and status into the
 * loader's Bundle, and the constructor unpacks them, so both must use the same keys. buildResult
 * looks up the filter row by id, runs the filter's application query and reads the first column of
 * the first row as the count.
 */
package com.calrirel.android.manager.loaders;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.calrirel.android.datamodel2.common.RefreshableLoader;
import com.calrirel.android.datamodel2.common.ResultSnapshot;
import com.calrirel.android.datamodel2.managerjobapplicationfilters.ManagerJobApplicationFilter;
import com.calrirel.android.datamodel2.managerjobapplicationfilters.FilterTable;
import com.calrirel.android.datamodel2.managerjobapplications.ManagerJobApplicationAvailabilityBinder;
import com.calrirel.android.datamodel2.managerjobapplications.ManagerJobApplicationRepository;
import com.calrirel.android.loader.DatabaseLoader;
import com.calrirel.android.business.Business2;
import com.calrirel.android.datamodel.comments.AuthorType;

public class JobApplicationFilterLoader
	extends DatabaseLoader<Business2, JobApplicationFilterResult>
{
	private static final String FILTER_ID_ARG = "id";
	private static final String FILTER_NAME_ARG = "name";
	private static final String FILTER_STATUS_ARG = "status";
	private final String filterId;
	private final String filterName;
	private final AuthorType filterStatus;

	/**
	 * The id and name are put only when non-null, so the constructor reads them back as null when
	 * they are absent; the status is always put, as its ordinal.
	 */
	public static Bundle buildArguments(AuthorType type, String filterId, String filterName, boolean isExpiry, boolean isUserInitiated)
	{
		Bundle arguments = RefreshableLoader.createArgs(isExpiry, isUserInitiated);

		if (filterId != null) {
			arguments.putString(FILTER_ID_ARG, filterId);
		}
		if (filterName != null) {
			arguments.putString(FILTER_NAME_ARG, filterName);
		}
		arguments.putInt(FILTER_STATUS_ARG, type.ordinal());
		return arguments;
	}

	public JobApplicationFilterLoader(Context context, Bundle arguments)
	{
		super(context, ManagerJobApplicationRepository.getInstance(), arguments);
		filterId = arguments.getString(FILTER_ID_ARG);
		filterName = arguments.getString(FILTER_NAME_ARG);
		// The ordinal is mapped back through values(); a Bundle built without the status key gives
		// getInt's default of 0, which selects the first constant.
		filterStatus = AuthorType.values()[arguments.getInt(FILTER_STATUS_ARG)];
	}

	@Override
	protected JobApplicationFilterResult buildResult(SQLiteDatabase db, ResultSnapshot snapshot)
	{
		JobApplicationFilterResult result = new JobApplicationFilterResult(snapshot);

		// The id and name are copied before the filled check, so the result names its filter even
		// when no query runs.
		result.filterId = filterId;
		result.filterName = filterName;
		if (snapshot.filled) {
			try {
				ManagerJobApplicationFilter filter = loadFilter(db);

				Cursor cursor =
					ManagerJobApplicationFilter.queryApplications(db, filterStatus,
						"mgr_job_application." + ManagerJobApplicationAvailabilityBinder.SUBMITTED_DATE_TIME.name + " DESC", filter, true);

				try {
					result.count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
				} finally {
					cursor.close();
				}
			} catch (Exception e) {
				// the count is left unset when the query fails
			}
		}
		return result;
	}

	private ManagerJobApplicationFilter loadFilter(SQLiteDatabase db)
	{
		// Without a filter id no lookup is made, and null is passed on to queryApplications.
		return (filterId != null) ? FilterTable.INSTANCE.findById(db, filterId) : null;
	}
}
