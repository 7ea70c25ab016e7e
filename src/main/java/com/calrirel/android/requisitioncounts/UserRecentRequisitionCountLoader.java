package com.calrirel.android.requisitioncounts;

import android.content.Context;
import android.os.Bundle;

/**
 * Loader for counting open recent user staffing requisitions.
 */
public class UserRecentRequisitionCountLoader extends RecentRequisitionCountLoader
{
	public UserRecentRequisitionCountLoader(Context context, Bundle args)
	{
		// True limits the count to requisitions of the session user.
		super(context, true, args);
	}
}
