/*
 * Lists the manager's employee contacts through EmployeeListLoader, using the manager's job id and
 * sort settings read from preferences on each parameter build. The sort direction comes from a
 * preference key that depends on the sort order. The department filter is passed only when one is
 * stored.
 */
package com.calrirel.android.loaders;

import android.os.Bundle;

import com.calrirel.android.employee.EmployeeListItem;
import com.calrirel.android.employee.EmployeeListLoader;
import com.calrirel.android.employee.EmployeeListResult;
import com.calrirel.android.datamodel2.common.SortOrder;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.session.UserContextManager;

public class ContactsFragment extends ResultListFragment<EmployeeListLoader, EmployeeListResult, EmployeeListItem> {
	
	public ContactsFragment() {
		loaderId = 105;
	}
	
	/**
	 * Name orders (first-last or last-first) read the name-direction key; any other order reads
	 * the job-direction key.
	 */
	private static SortOrder sortDirection() {
		EmployeeListLoader.SortOrder sortOrder = PmPreferences.getContactsSortOrder();
		boolean byName = 
			sortOrder == EmployeeListLoader.SortOrder.BY_FIRST_LAST || 
			sortOrder == EmployeeListLoader.SortOrder.BY_LAST_FIRST;
		PmPreferences.PrefKey key = byName ? 
				PmPreferences.PrefKey.PREF_MGR_CONTACTS_SORT_BY_NAME_DIRECTION :
				PmPreferences.PrefKey.PREF_MGR_CONTACTS_SORT_BY_JOB_DIRECTION;
		return PmPreferences.getSortDirection(key);
	}

	@Override
	protected Bundle createParameters() {
		String userId = UserContextManager.getManagerContext().getJobId();
		// Read here and again inside sortDirection, so both see the preference as it is at call
		// time.
		EmployeeListLoader.SortOrder sortOrder = PmPreferences.getContactsSortOrder();
	    return EmployeeListLoader.createArguments(
	    		userId,
	    		sortOrder,
	    		sortDirection(),
	    		forceReload,
	    		PmPreferences.isPrefEmpty(PmPreferences.PrefKey.PREF_MGR_CONTACTS_SELECTED_DEPARTMENTS) ? 
	    				null : PmPreferences.getStringList(PmPreferences.PrefKey.PREF_MGR_CONTACTS_SELECTED_DEPARTMENTS));
	}

	@Override
	protected EmployeeListLoader createLoader(Bundle parameters) {
	    return new EmployeeListLoader(getActivity(), parameters);
	}

}
