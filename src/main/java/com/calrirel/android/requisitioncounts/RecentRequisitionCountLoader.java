/*
 * Counts open requisitions whose opened date is on or after the cutoff from the recent-days
 * preference. In the same pass it also counts all open requisitions, regardless of date.
 */
package com.calrirel.android.requisitioncounts;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.calrirel.android.datamodel2.common.ResultSnapshot;
import com.calrirel.android.loader.CountedResult;
import com.calrirel.android.logging.PmPreferences.PrefKey;

/**
 * Loader for counting recent open requisitions; the result also holds the count of all open requisitions.
 */
public abstract class RecentRequisitionCountLoader extends RequisitionCountLoader<CountedResult>
{
	public RecentRequisitionCountLoader(Context context, boolean userRequisitions, Bundle args)
	{
		super(context, PrefKey.PREF_RCR_RECENT_REQUISITIONS_DAYS, userRequisitions, ">=?", args);
	}


	@Override
	protected int countAll(SQLiteDatabase db)
	{
		// The date-filtered recent count goes into position, and the unfiltered total that is
		// returned becomes count. m_lastResult is already set here because buildResult creates it
		// before calling countAll.
		m_lastResult.position = super.countRecords(db, true);
		return super.countRecords(db, false);
	}


	@Override
	protected CountedResult createResult(ResultSnapshot snapshot)
	{
		return new CountedResult(snapshot);
	}
}
