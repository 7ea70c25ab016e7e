/*
 * Result of one employee-detail load, carrying the load phase and trigger. group holds the loaded
 * EmployeeSummary, and stays null unless the loader finds local rows.
 */
package com.calrirel.android.employee;

import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.datamodel2.common.SyncStatus;

public class EmployeeListResult2 extends Result {

	// ==========================================================
	// Members
	// ==========================================================

	public EmployeeSummary group;

	// ==========================================================
	// Constructors
	// ==========================================================

	public EmployeeListResult2(LoadState loadState, RefreshTrigger trigger) {
		super(loadState, trigger);
	}

	public EmployeeListResult2(SyncStatus absoluteResult, RefreshTrigger trigger) {
		// The phase comes from the given status, so a status the loader rewrote from ERROR to
		// COMPLETE also sets this result's phase.
		super(absoluteResult.phase, absoluteResult, trigger);
	}
}
