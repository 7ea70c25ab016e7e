/*
 * Loads job applications for a list view, narrowed to one status and optionally to a saved filter,
 * newest submission first. createArguments builds the Bundle that the constructor reads back: "id"
 * holds the optional filter id and "status" holds an enum ordinal. buildCachedResult reads rows
 * straight from the local database and wraps them with the given sync status. buildListResult only
 * wraps a list already supplied by the base.
 */
package com.calrirel.android.datamodel2.managerjobapplications;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.calrirel.android.appstate.DatabaseHelper;
import com.calrirel.android.business.Business2;
import com.calrirel.android.datamodel.comments.AuthorType;
import com.calrirel.android.datamodel2.common.ListLoader;
import com.calrirel.android.datamodel2.common.ListResult;
import com.calrirel.android.datamodel2.common.RefreshableLoader;
import com.calrirel.android.datamodel2.common.SyncStatus;
import com.calrirel.android.datamodel2.managerjobapplicationfilters.FilterTable;
import com.calrirel.android.datamodel2.managerjobapplicationfilters.ManagerJobApplicationFilter;

import java.util.ArrayList;
import java.util.List;

public class ManagerJobApplicationListLoader extends
		ListLoader<JobApplication, Business2, ManagerJobApplicationRepository, JobApplication, ListResult<JobApplication>>
{
	private final String filterId;
	private final AuthorType status;

	public ManagerJobApplicationListLoader(Context context, Bundle arguments)
	{
		super(context, arguments, ManagerJobApplicationRepository.getInstance());
		filterId = arguments.getString("id");
		// The ordinal is turned back into the constant; a missing "status" key makes getInt return
		// 0, selecting the first constant, and an out-of-range value throws
		// ArrayIndexOutOfBoundsException.
		status = AuthorType.values()[arguments.getInt("status")];
	}

	public static Bundle createArguments(AuthorType status, String filterId, boolean refresh, boolean local)
	{
		Bundle result = RefreshableLoader.createArgs(refresh, local);
		// Left out when null, so getString returns null in the constructor and loadFilter applies
		// no filter.
		if (filterId != null)
			result.putString("id", filterId);
		result.putInt("status", status.ordinal());
		return result;
	}

	private ManagerJobApplicationFilter loadFilter(SQLiteDatabase db)
	{
		return filterId == null ? null : FilterTable.INSTANCE.findById(db, filterId);
	}

	@Override
	protected ListResult<JobApplication> buildListResult(SyncStatus result, List<JobApplication> results)
	{
		return new ListResult<JobApplication>(result, results);
	}

	@Override
	protected ListResult<JobApplication> buildCachedResult(SyncStatus result)
	{
		final List<JobApplication> returnValue = new ArrayList<JobApplication>();
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
		SQLiteDatabase database = databaseHelper.getReadableDatabase();
		try
		{
			final ManagerJobApplicationFilter filter = loadFilter(database);
			// Sorts on the submission column qualified with mgr_job_application, newest first.
			Cursor cursor = ManagerJobApplicationFilter.queryApplications(database, status,
					"mgr_job_application." + ManagerJobApplicationAvailabilityBinder.SUBMITTED_DATE_TIME.name + " DESC",
					filter, false);
			try
			{
				// An empty cursor leaves the list empty; column indices are resolved once, only
				// when at least one row exists.
				if (cursor.moveToFirst())
				{
					ManagerJobApplicationAvailabilityColumns columns = new ManagerJobApplicationAvailabilityColumns(cursor);
					do
					{
						returnValue.add(new JobApplication(database, cursor, columns));
					} while (cursor.moveToNext());
				}
			} finally
			{
				// The cursor is closed before the helper, in the reverse order of opening.
				cursor.close();
			}
		} finally
		{
			databaseHelper.close();
		}
		return new ListResult<JobApplication>(result, returnValue);
	}
}
