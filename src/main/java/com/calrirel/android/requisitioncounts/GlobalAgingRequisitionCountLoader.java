package com.calrirel.android.requisitioncounts;

import android.content.Context;
import android.os.Bundle;

/**
 * Loader for counting open global aging staffing requisitions.
 */
public class GlobalAgingRequisitionCountLoader extends AgingRequisitionCountLoader
{
	public GlobalAgingRequisitionCountLoader(Context context, Bundle args)
	{
		// False means no recruiter filter, so all open requisitions are counted.
		super(context, false, args);
	}
}
