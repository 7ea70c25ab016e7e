/*
 * Result holding one job application together with the sync outcome and refresh trigger kept by
 * the Result base.
 */
package com.calrirel.android.datamodel2.managerjobapplications;

import com.calrirel.android.datamodel2.common.RefreshResult;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.Result;

public class ManagerJobApplicationDetailResult extends Result
{
	/**
	 * Left null unless the loader finds the row.
	 */
	public JobApplication application;

	public ManagerJobApplicationDetailResult(RefreshResult networkResult, RefreshTrigger reason)
	{
		super(networkResult, reason);
	}
}
