/*
 * Loads one job application from the local database for a detail view and wraps it in a result.
 * The result also carries the repository's current sync state and the trigger that caused the
 * load.
 */
package com.calrirel.android.datamodel2.managerjobapplications;

import android.content.Context;
import android.os.Bundle;

import com.calrirel.android.appstate.DatabaseHelper;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.RepositoryLoader;
import com.calrirel.android.datamodel2.common.SyncStatus;

public class ManagerJobApplicationDetailLoader
		extends RepositoryLoader<JobApplication, ManagerJobApplicationRepository, ManagerJobApplicationDetailResult>
{
	public ManagerJobApplicationDetailLoader(Context context, Bundle arguments)
	{
		super(context, arguments, ManagerJobApplicationRepository.getInstance());
	}

	@Override
	protected ManagerJobApplicationDetailResult fetchEntity(String id, RefreshTrigger reason)
	{
		// The sync state is read before the database lookup and goes into the result whether or
		// not the row is found.
		final SyncStatus networkResult = repository.getLoadState();
		final ManagerJobApplicationDetailResult reportResult =
				new ManagerJobApplicationDetailResult(networkResult, reason);

		DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
		databaseHelper.getReadableDatabase();
		try
		{
			final JobApplication cachedLoad = ManagerJobApplicationTable.INSTANCE.getById(entityId);
			if (cachedLoad != null)
			{
				reportResult.application = cachedLoad;
			}
			else
			{
				// A missing row is reported on the result instead of returning null, so the caller
				// always receives a result object.
				reportResult.setNotFound();
			}
		} finally
		{
			// Runs even if the lookup throws, so the helper is closed on every path.
			databaseHelper.close();
		}
		return reportResult;
	}
}
