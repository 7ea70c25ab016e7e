/*
 * Reports the last update time of the repositories shown on the manager dashboard and whether any
 * of them is in error. loadData reads the dashboard rows of repository_state and keeps those whose
 * table is an EntityStore2 whose service the current manager job has privilege for. If any kept
 * row has the ERROR status, the result is set to ERROR. changeObserver watches
 * RepositoryStateStore while the loader is registered.
 */
package com.calrirel.android.manager.loaders;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.calrirel.android.appstate.DatabaseHelper;
import com.calrirel.android.appstate.DatabaseSchema;
import com.calrirel.android.appstate.DateUtils;
import com.calrirel.android.datamodel2.common.CachedRecordTable;
import com.calrirel.android.datamodel2.common.EntityRepository;
import com.calrirel.android.datamodel2.common.EntityStore2;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.RegisteringLoader;
import com.calrirel.android.datamodel2.common.RepositoryStateStore;
import com.calrirel.android.datamodel2.common.RepositoryStatus;
import com.calrirel.android.loader.DatedResult;
import com.calrirel.android.business.Business2;
import com.calrirel.android.business.EmployeePermission;
import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.session.UserContextManager;

import java.util.Date;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class RepositoryStatusLoader
	extends RegisteringLoader<DatedResult>
{
	@SuppressWarnings("FieldCanBeLocal")
	private final Observer changeObserver =
		new Observer()
		{
			@Override
			public void update(Observable observable, Object o)
			{
				// Any change to the repository state calls unregisterObserver, whatever the change
				// was.
				unregisterObserver();
			}
		};

	public RepositoryStatusLoader(Context context, Bundle arguments)
	{
		super(context, arguments);
	}

	@Override
	protected void onObserverRegistered()
	{
		super.onObserverRegistered();

        RepositoryStateStore.getInstance().addMeObserver(changeObserver);
	}

	@Override
	protected void onObserverUnregistered()
	{
        RepositoryStateStore.getInstance().removeMeObserver(changeObserver);
        super.onObserverUnregistered();
    }

	@Override
	protected DatedResult loadData()
	{
		DatedResult result = new DatedResult(LoadState.COMPLETE);
		// Sorting ascending by last update makes the first kept row the one with the lowest update
		// value, and only that row supplies the date.
		String query =
				"SELECT " +
						CachedRecordTable.lastUpdateTimeColumn +
						", " +
						CachedRecordTable.statusColumn +
						", " +
						IdTable.idColumn +
						" FROM repository_state" +
						" WHERE " +
						CachedRecordTable.isManagerDashboardColumn +
						"!=0" +
						" ORDER BY " +
						CachedRecordTable.lastUpdateTimeColumn +
						" ASC";
		Date date = null;
		DatabaseHelper dh = DatabaseHelper.getInstance();
		SQLiteDatabase db = dh.getReadableDatabase();

		try {
			Cursor cursor = db.rawQuery(query, null);

			try {
				if (cursor.moveToFirst()) {
					int idIndex = cursor.getColumnIndex(IdTable.idColumn.name);
					int statusIndex = cursor.getColumnIndex(CachedRecordTable.statusColumn.name);
					int updateTimeIndex = cursor.getColumnIndex(CachedRecordTable.lastUpdateTimeColumn.name);
					Map daosByIds = DatabaseSchema.getDataTablesByName();
					Business2 mgrBusiness = UserContextManager.getManagerContext().getJob();

					if (mgrBusiness != null) {
						do {
							// Ids with no table, or with a table that is not an EntityStore2, fail
							// the instanceof test and are skipped.
							EntityRepository table = (EntityRepository)daosByIds.get(cursor.getString(idIndex));

							if (
								(table instanceof EntityStore2) &&
									mgrBusiness.hasManagerPrivilege((EmployeePermission)((EntityStore2)table).getService())
							) {
								// A value that does not parse gives the null default, which leaves
								// date null so the next kept row is tried.
								if (date == null) {
									date = DateUtils.parseDateOrDefaultLocal(cursor.getString(updateTimeIndex), null);
								}

								int stateId = cursor.getInt(statusIndex);
								RepositoryStatus tableStatus = RepositoryStatus.fromIndex(stateId);

								if (tableStatus == RepositoryStatus.ERROR) {
									// Once ERROR is set, later rows cannot undo it, because only
									// this branch replaces result.
									result = new DatedResult(LoadState.ERROR);
								}
							}
						} while (cursor.moveToNext());
					}
				}
			} finally {
				cursor.close();
			}
		} finally {
			dh.close();
		}
		// When there are no kept rows, no manager job or no parsable time, the date falls back to
		// the current time.
		result.date = date == null ? new Date() : date;
		return result;
	}
}
