/*
 * A Result with a public date field, started in the given load phase with the SYSTEM refresh
 * trigger.
 */
package com.calrirel.android.loader;

import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.Result;

import java.util.Date;

public class DatedResult extends Result {
	public Date date;
	
	public DatedResult(LoadState phase) {
		super(phase, RefreshTrigger.SYSTEM);
	} 
}
