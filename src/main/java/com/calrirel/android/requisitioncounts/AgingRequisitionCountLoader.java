/*
 * Counts open requisitions whose opened date is on or before the cutoff derived from the
 * aging-days preference. It passes the "<=?" clause to the shared requisition counter and keeps
 * that counter's default date-filtered count.
 */
package com.calrirel.android.requisitioncounts;

import android.content.Context;
import android.os.Bundle;

import com.calrirel.android.datamodel2.common.ResultSnapshot;
import com.calrirel.android.loader.LoadResult;
import com.calrirel.android.logging.PmPreferences.PrefKey;

/**
 * Loader for counting aging open requisitions.
 */
public class AgingRequisitionCountLoader extends RequisitionCountLoader<LoadResult>
{
	public AgingRequisitionCountLoader(Context context, boolean userReports, Bundle args)
	{
		super(context, PrefKey.PREF_RCR_AGING_REQUISITIONS_DAYS, userReports, "<=?", args);
	}


	@Override
	protected LoadResult createResult(ResultSnapshot snapshot)
	{
		return new LoadResult(snapshot);
	}
}
