/*
 * Counts locally cached time off entries that a manager approved and whose end is after the
 * present moment, and returns the number in a LoadResult. Besides the base loader's own
 * registration, it also registers its change observer for the time off repository's expiry
 * notifications.
 */
package com.calrirel.android.counts;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.calrirel.android.actions.TimeOffRepository;
import com.calrirel.android.actions.TimeOffTable;
import com.calrirel.android.appstate.DateUtils;
import com.calrirel.android.business.Business2;
import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.datamodel2.common.RequestStatus;
import com.calrirel.android.datamodel2.common.ResultSnapshot;
import com.calrirel.android.loader.DatabaseLoader;
import com.calrirel.android.loader.LoadResult;

import java.util.Date;

/**
 * Counter for manager-approved time off entries that end after the current time.
 */
public class TimeOffCountLoader extends DatabaseLoader<Business2, LoadResult>
{
	public TimeOffCountLoader(Context context, Bundle args)
	{
		super(context, TimeOffRepository.getInstance(), args);
	}


	@Override
	protected void onObserverRegistered()
	{
		super.onObserverRegistered();
		// This is added after the base class has registered its own observers, and
		// onObserverUnregistered removes it in the reverse order, so the two registrations start
		// and end together.
		TimeOffRepository.getInstance().addExpiryObserver(changeObserver);
	}


	@Override
	protected void onObserverUnregistered()
	{
		TimeOffRepository.getInstance().removeExpiryObserver(changeObserver);
		super.onObserverUnregistered();
	}


	@Override
	protected LoadResult buildResult(SQLiteDatabase db, ResultSnapshot snapshot)
	{
		LoadResult ret = new LoadResult(snapshot.result);

		// Until the snapshot is filled, no query runs and the count stays as the LoadResult
		// constructor left it.
		if (snapshot.filled)
		{
			// format current date
			String currentDate = DateUtils.formatDateTimeValue(new Date());

			// build the query
			StringBuilder s = new StringBuilder();
			s.append("SELECT COUNT(DISTINCT ");
				s.append(IdTable.idColumn);
			s.append(") AS COUNT FROM ");
				s.append("emp_time_off");
			s.append(" WHERE ");
				s.append(TimeOffTable.END_DATE);
			s.append(">? AND ");
				s.append(TimeOffTable.STATUS);
			s.append("=");
				// The status is matched by its enum ordinal, written straight into the SQL, so
				// reordering the RequisitionStatus constants changes which stored value counts as
				// approved. Only the current time is bound as an argument.
				s.append(RequestStatus.ManagerApprove.ordinal());

			// and the corresponding count
			Cursor cursor = db.rawQuery(s.toString(), new String[] { currentDate });
			try
			{
				// return the count of matching time off entries cached locally
				ret.count = cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndex("COUNT")) : 0;
			}
			finally
			{
				cursor.close();
			}
		}

		return ret;
	}
}
