/*
 * Counts pending requisitions assigned to the signed-in recruiter. The true flag adds
 * recruiterId=? bound to the session's entity id.
 */
package com.calrirel.android.requisitioncounts;

import android.content.Context;
import android.os.Bundle;

import com.calrirel.android.recruiter.requisitions.RequisitionRepository;

/**
 * Loader for counting pending user staffing requisitions.
 */
public class UserPendingRequisitionCountLoader extends PendingRequisitionCountLoader
{
	public UserPendingRequisitionCountLoader(Context context, Bundle args)
	{
		super(context, RequisitionRepository.getInstance(), true, args);
	}
}
