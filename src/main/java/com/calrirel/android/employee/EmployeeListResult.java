/*
 * Binds the generic list result to EmployeeListItem so the loader can return its sync status and
 * rows as one typed object.
 */
package com.calrirel.android.employee;

import com.calrirel.android.datamodel2.common.ListResult;
import com.calrirel.android.datamodel2.common.SyncStatus;

import java.util.List;

public class EmployeeListResult extends ListResult<EmployeeListItem> {

	public EmployeeListResult(SyncStatus syncStatus, List<EmployeeListItem> data) {
		super(syncStatus, data);
	}
}
