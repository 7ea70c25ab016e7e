package com.calrirel.android.requisitioncounts;

import android.content.Context;
import android.os.Bundle;

/**
 * Loader for counting open staffing user aging requisitions.
 */
public class UserAgingRequisitionCountLoader extends AgingRequisitionCountLoader
{
	public UserAgingRequisitionCountLoader(Context context, Bundle args)
	{
		// True limits the count to requisitions of the session user.
		super(context, true, args);
	}
}
