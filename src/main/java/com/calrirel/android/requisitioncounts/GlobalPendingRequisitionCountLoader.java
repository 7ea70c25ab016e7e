/*
 * Counts pending requisitions for every recruiter. The false flag keeps the recruiter condition
 * out of the query, so no session id is bound.
 */
package com.calrirel.android.requisitioncounts;

import android.content.Context;
import android.os.Bundle;

import com.calrirel.android.recruiter.requisitions.RequisitionRepository;

/**
 * Loader for counting pending global staffing requisitions.
 */
public class GlobalPendingRequisitionCountLoader extends PendingRequisitionCountLoader
{
	public GlobalPendingRequisitionCountLoader(Context context, Bundle args)
	{
		super(context, RequisitionRepository.getInstance(), false, args);
	}
}
