/*
 * Lists I-9 records for the manager through I9StatusListLoader, filtered and sorted by preferences
 * read at each parameter build. Seven boolean preferences pick the statuses. Two more choose
 * between overdue and not-overdue records, and the sort order picks which direction preference
 * applies. A refreshing flag reaches the loader only through reloadData, which sets it for the
 * length of the base reload and then restores it.
 */
package com.calrirel.android.loaders;

import android.os.Bundle;

import com.calrirel.android.datamodel2.common.SortOrder;
import com.calrirel.android.i9.I9Record;
import com.calrirel.android.i9.I9Status;
import com.calrirel.android.i9.I9StatusList;
import com.calrirel.android.i9.I9StatusListLoader;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.session.UserContextManager;

import java.util.EnumSet;

public class I9TasksFragment extends ResultListFragment<I9StatusListLoader, I9StatusList, I9Record> {
	
	/**
	 * Stays false for ordinary loads; reloadData is the only code that changes it, and only for a
	 * moment.
	 */
	private boolean refreshing = false;

	{
	    // Runs before any constructor body, so every instance starts with this loader id.
	    loaderId = 139;
	}
	
	/**
	 * Each enabled preference adds one status; if all seven are off the set is empty, not null.
	 */
	private static EnumSet<I9Status> selectedStatuses() {
		EnumSet<I9Status> statuses = EnumSet.noneOf(I9Status.class);
		if (PmPreferences.getBooleanPref(PmPreferences.PrefKey.PREF_MGR_I9_SHOW_WAITING_FOR_EMPLOYEE))
			statuses.add(I9Status.WAITING_FOR_EMPLOYEE);	
		if (PmPreferences.getBooleanPref(PmPreferences.PrefKey.PREF_MGR_I9_SHOW_WAITING_FOR_EMPLOYER))
			statuses.add(I9Status.WAITING_FOR_EMPLOYER);	
		if (PmPreferences.getBooleanPref(PmPreferences.PrefKey.PREF_MGR_I9_SHOW_WAITING_FOR_AUDITOR))
			statuses.add(I9Status.WAITING_FOR_AUDITOR);	
		if (PmPreferences.getBooleanPref(PmPreferences.PrefKey.PREF_MGR_I9_SHOW_UPDATE_WORK_DOCS))
			statuses.add(I9Status.EXPIRING_WORK_DOCUMENTATION);	
		if (PmPreferences.getBooleanPref(PmPreferences.PrefKey.PREF_MGR_I9_SHOW_ACTIVE_E_VERIFY))
			statuses.add(I9Status.ACTIVE_E_VERIFY_CASE);
		if (PmPreferences.getBooleanPref(PmPreferences.PrefKey.PREF_MGR_I9_SHOW_SSN_NEEDED))
			statuses.add(I9Status.WAITING_FOR_SSN);
		if (PmPreferences.getBooleanPref(PmPreferences.PrefKey.PREF_MGR_I9_SHOW_REVERIFICATION_DUE))
			statuses.add(I9Status.REVERIFICATION_DUE);
		return statuses;
	}
	
	/**
	 * Name orders use the name-direction key, complete-by-date orders use the due-date key, and
	 * any other order always gets DESC.
	 */
	private static SortOrder sortDirection() {
		I9StatusListLoader.SortOrder sortOrder = PmPreferences.getI9SortOrder();
		if (sortOrder == I9StatusListLoader.SortOrder.BY_FIRST_NAME || sortOrder == I9StatusListLoader.SortOrder.BY_LAST_NAME)
			return PmPreferences.getSortDirection(PmPreferences.PrefKey.PREF_MGR_I9_SORT_BY_NAME_DIRECTION);
		else if (sortOrder == I9StatusListLoader.SortOrder.BY_COMPLETE_BY_DATE_FIRST_LAST || sortOrder == I9StatusListLoader.SortOrder.BY_COMPLETE_BY_DATE_LAST_FIRST)
			return PmPreferences.getSortDirection(PmPreferences.PrefKey.PREF_MGR_I9_SORT_BY_DUE_DATE_DIRECTION);
		else
			return SortOrder.DESC;
	}

	@Override
	protected Bundle createParameters() {
		String userId = UserContextManager.getManagerContext().getJobId();
		EnumSet<I9Status> statuses = selectedStatuses();
	    return I9StatusListLoader.createArguments(
	    		userId,
	    		PmPreferences.getI9SortOrder(),
	    		sortDirection(),
	    		statuses,
	    		PmPreferences.getBooleanPref(PmPreferences.PrefKey.PREF_MGR_I9_SHOW_OVERDUE),
	    		PmPreferences.getBooleanPref(PmPreferences.PrefKey.PREF_MGR_I9_SHOW_NOT_OVERDUE),
	    		forceReload,
	    		refreshing);
	}

	@Override
	protected I9StatusListLoader createLoader(Bundle parameters) {
		return new I9StatusListLoader(getActivity(), parameters);
	}
	
	/**
	 * Restoring the old value means a later plain load goes back to refreshing false.
	 */
	@Override
	public void reloadData(boolean forceReload, boolean refreshExisting, boolean refreshing) {
		boolean oldRefreshing = this.refreshing;
		this.refreshing = refreshing;
		super.reloadData(forceReload, refreshExisting, refreshing);
		this.refreshing = oldRefreshing;
	}

}
