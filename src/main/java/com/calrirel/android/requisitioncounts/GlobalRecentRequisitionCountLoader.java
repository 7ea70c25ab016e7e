package com.calrirel.android.requisitioncounts;

import android.content.Context;
import android.os.Bundle;

/**
 * Loader for counting open recent global staffing requisitions.
 */
public class GlobalRecentRequisitionCountLoader extends RecentRequisitionCountLoader
{
	public GlobalRecentRequisitionCountLoader(Context context, Bundle args)
	{
		// False means no recruiter filter, so all open requisitions are counted.
		super(context, false, args);
	}
}
