/*
 * Singleton repository for employees. On top of the base entity handling, it keeps the distinct
 * department names of the manager's current business unit, sorted case-insensitively, plus a flag
 * for having more than one. The list is re-queried after the initial state load and after
 * timestamps are dispatched. Before a selector reload it is set to empty. Server refreshes are
 * built as EmployeeReplaceTask requests and submitted to the shared ApiRequestQueue. getTable
 * supplies a BackoffTimer for the manager contact list refresh action.
 */
package com.calrirel.android.employee;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.api.ApiRequestQueue;
import com.calrirel.android.login.EmployeeReplaceTask;
import com.calrirel.android.login.LoginFlow;
import com.calrirel.android.business.EmployeePermission;
import com.calrirel.android.datamodel2.common.BackoffTimer;
import com.calrirel.android.datamodel2.common.EntityRepository;
import com.calrirel.android.datamodel2.common.LoadReason;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.TableProvider;
import com.calrirel.android.datamodel2.common.TimerReceiver;
import com.calrirel.android.datamodel2.common.TypedRepository;
import com.calrirel.android.session.UserContextManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Repository for Employee data.
 */
public final class EmployeeRepository extends TypedRepository<Employee> implements TableProvider {
	
	// ==========================================================
	// Members
	// ==========================================================
	
	private List<String> jobTitles;
	/**
	 * Set only together with jobTitles in setJobTitles, and true only when the list has at least
	 * two entries.
	 */
	public boolean hasMultipleJobs;
	
	// ==========================================================
	// Instance and Constructors
	// ==========================================================
	
	private static EmployeeRepository instance;
	/**
	 * Synchronized, so concurrent first calls share one instance built through
	 * EntityRepository.openAndLoad.
	 */
	public static synchronized EmployeeRepository getInstance() {
		if (instance == null) {
			instance = EntityRepository.openAndLoad(new EmployeeRepository());
		}
		return instance;
	}
	
	private EmployeeRepository() {
		// Rows come from the EmployeeTable2 singleton.
		super(EmployeeTable2.getInstance());
	}
	
	// ==========================================================
	// Private Methods - queryJobTitles
	// ==========================================================
	
	private static List<String> queryJobTitles(SQLiteDatabase db) {
		
		// Collects the department names, one per distinct value, in the SQL's order.
		List<String> jobTitles = new ArrayList<String>();
		String sql = 
			"SELECT DISTINCT " + EmployeeJobTable.departmentNameColumn +
			" FROM employee_job" +
			" WHERE " + EmployeeJobTable.businessUnitIdColumn + "=?" +
			" ORDER BY " + EmployeeJobTable.departmentNameColumn + " COLLATE NOCASE ASC;";
		String businessUnitId = UserContextManager.getManagerContext().getJobId();
		String[] selectionArgs = (businessUnitId != null) ? new String[] { businessUnitId } : null;
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		try {
			if (cursor.moveToFirst()) {
				// The column index is looked up once, before the loop over rows.
				int ix = cursor.getColumnIndex(EmployeeJobTable.departmentNameColumn.name);
				do {
					String name = cursor.getString(ix);
					jobTitles.add(name);
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
		return jobTitles;
	}
	
	// ==========================================================
	// EmployeeRepository Methods - setJobTitles
	// ==========================================================
	
	private void setJobTitles(List<String> titles) {
		this.jobTitles = titles;
		// For example, null gives false, ["A"] gives false, and ["A", "B"] gives true.
		this.hasMultipleJobs = titles != null && titles.size() > 1;
	}
	
	// ==========================================================
	// Repository Methods - loadState
	// ==========================================================
	
	@Override
	protected void loadState(SQLiteDatabase db) {
		// Base state loads first, then the names are read from the same database.
		super.loadState(db);
		setJobTitles(queryJobTitles(db));
	}
	
	// ==========================================================
	// Repository Methods - reloadSelector
	// ==========================================================
	
	@Override
	protected void reloadSelector(SQLiteDatabase db, String selector) {
		// Cleared before the base reload, so getJobTitles returns an empty list rather than the
		// previous one. It is not re-queried here.
		setJobTitles(Collections.<String>emptyList());
		super.reloadSelector(db, selector);
	}
	
	// ==========================================================
	// Repository Methods - dispatchTimestamps
	// ==========================================================
	
	@Override
	protected void dispatchTimestamps(
	SQLiteDatabase db,
	List<Employee> items,
	RefreshTrigger trigger) {
		super.dispatchTimestamps(db, items, trigger);
		// Re-queried after the base dispatch, so the names reflect the items just handled.
		setJobTitles(queryJobTitles(db));
	}
	
	// ==========================================================
	// Implement TableProvider
	// ==========================================================
	
	@Override
	public BackoffTimer getTable(SQLiteDatabase db) {
		// A new BackoffTimer is built on every call.
		return new BackoffTimer(db, TimerReceiver.TimerAction.ManagerContactListRefresh);
	}
	
	// ==========================================================
	// Request Creation
	// ==========================================================
	
	@Override
	public LoginFlow createRequest(String selector, LoadReason reason, boolean lowPriority) {
		// The request is queued with the lowPriority flag and also returned, so the caller can
		// keep a handle on it.
		EmployeeReplaceTask req = new EmployeeReplaceTask(selector, reason);
		ApiRequestQueue.getInstance().submitWithFlag(req, lowPriority);
		return req;
	}
	
	// ==========================================================
	// Public Methods
	// ==========================================================

	public List<String> getJobTitles() {
		// Returns the same list instance set last. It is null until loadState or reloadSelector
		// runs.
		return jobTitles;
	}

	// ==========================================================
	// Repository Info
	// ==========================================================
	
	@Override
	public String getName() {
		return "EmployeeRepository";
	}

	@Override
	public EmployeePermission getService() {
		// This repository's data is tied to the ViewContacts permission.
		return EmployeePermission.ViewContacts;
	}

}
