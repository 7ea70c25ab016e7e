/*
 * Loads the employee list for one business unit from the local database, sorted by job title or by
 * name and optionally limited to departments. The sort order, direction and department filter
 * travel in a Bundle built by createArguments. Both the constructor and restoreState read them
 * back as enum ordinals. buildCachedResult chooses one of three SQL shapes, reads the rows into
 * EmployeeListItem objects and numbers each item within its run of equal display initials. The
 * loader watches the repository only while it has an observer registered.
 */
package com.calrirel.android.employee;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.calrirel.android.appstate.DatabaseHelper;
import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.contact.ContactTable;
import com.calrirel.android.datamodel2.common.BusinessUnitLoader;
import com.calrirel.android.datamodel2.common.FilterClauses;
import com.calrirel.android.datamodel2.common.ListBasedLoader;
import com.calrirel.android.datamodel2.common.SyncStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Loads a list of employees
 */
public class EmployeeListLoader extends ListBasedLoader<Employee, EmployeeRepository, EmployeeListItem, EmployeeListResult> {

	/**
	 * Stored in the Bundle by ordinal, so reordering these constants changes how saved arguments
	 * are read.
	 */
	public enum SortOrder {
		BY_JOB_FIRST_LAST,
		BY_JOB_LAST_FIRST,
		BY_FIRST_LAST,
		BY_LAST_FIRST
	}

	private SortOrder sortOrder;
	private com.calrirel.android.datamodel2.common.SortOrder sortDirection;
	/**
	 * Department names to filter on; null or empty means no department filter in the name sorts.
	 */
	private List<String> departmentFilter;

	@Override
	public void restoreState(Bundle args) {
		super.restoreState(args);
		// values()[ordinal] throws ArrayIndexOutOfBoundsException for an ordinal outside the enum;
		// a missing key reads as 0, the first constant.
		sortOrder = SortOrder.values()[args.getInt("sort_order")];
		sortDirection = com.calrirel.android.datamodel2.common.SortOrder.values()[args.getInt("sort_direction")];
		departmentFilter = args.getStringArrayList("departments");
	}

	/**
	 * Any repository data change makes the loader unregister its observer.
	 */
	private final Observer dataObserver = new Observer() {
		@Override
		public void update(Observable o, Object data) {
			EmployeeListLoader.this.unregisterObserver();
		}
	};

	/**
	 * Reads the sort options and the department filter from the arguments
	 */
	public EmployeeListLoader(Context context, Bundle initData) {
		super(context, initData, EmployeeRepository.getInstance());
		sortOrder = SortOrder.values()[initData.getInt("sort_order")];
		sortDirection = com.calrirel.android.datamodel2.common.SortOrder.values()[initData.getInt("sort_direction")];
		this.departmentFilter = initData.getStringArrayList("departments");
	}

	public static Bundle createArguments(String businessUnitId, EmployeeListLoader.SortOrder sortOrder, com.calrirel.android.datamodel2.common.SortOrder sortDirection,
										 boolean forceReload, ArrayList<String> departmentFilter) {
		// Starts from the business unit arguments so the base loader sees businessUnitId and
		// forceReload.
		Bundle args = BusinessUnitLoader.createArguments(businessUnitId, forceReload, false);
		args.putInt("sort_order", sortOrder.ordinal());
		args.putInt("sort_direction", sortDirection.ordinal());
		args.putStringArrayList("departments", departmentFilter);
		return args;
	}

	@Override
	protected void onObserverRegistered() {
		super.onObserverRegistered();
		// The data observer is attached only while the loader itself has an observer.
		repository.addDataObserver(dataObserver);
	}

	@Override
	protected void onObserverUnregistered() {
		// Removed before the base class finishes unregistering, mirroring the order of
		// registration.
		repository.removeDataObserver(dataObserver);
		super.onObserverUnregistered();
	}

	@Override
	protected EmployeeListResult buildResult(SyncStatus status, List<EmployeeListItem> data) {
		return new EmployeeListResult(status, data);
	}

	/**
	 * Reads the employees from the database in the specified sort order
	 */
	@Override
	protected EmployeeListResult buildCachedResult(SyncStatus syncStatus) {

		List<EmployeeListItem> data = new ArrayList<>();
		DatabaseHelper helper = DatabaseHelper.getInstance();
		SQLiteDatabase database = helper.getReadableDatabase();
		try {
			// ASC uses SQLite's default ascending order; any other direction appends DESC to every
			// sort key.
			String direction = (sortDirection == com.calrirel.android.datamodel2.common.SortOrder.ASC) ? "" : " DESC";
			String sql;
			String[] parms = null;
			// Job sorts join each employee with their jobs. An employee with several jobs in the
			// unit appears once per job, and only employees with a job row for businessUnitId are
			// listed.
			if (sortOrder == SortOrder.BY_JOB_FIRST_LAST || sortOrder == SortOrder.BY_JOB_LAST_FIRST) {
				String orderBy;
				if (sortOrder == SortOrder.BY_JOB_FIRST_LAST) {
					orderBy = EmployeeJobTable.titleColumn + " COLLATE NOCASE" + direction + ", " +
									ContactTable.firstNameColumn + " COLLATE NOCASE" + direction + ", " +
									ContactTable.lastNameColumn + " COLLATE NOCASE" + direction;
				} else {
					orderBy = EmployeeJobTable.titleColumn + " COLLATE NOCASE" + direction + ", " +
									ContactTable.lastNameColumn + " COLLATE NOCASE" + direction + ", " +
									ContactTable.firstNameColumn + " COLLATE NOCASE" + direction;
				}
				sql = "SELECT employee." + IdTable.idColumn + " AS EMPLOYEE_ID," +
								EmployeeJobTable.titleColumn + "," +
								ContactTable.firstNameColumn + "," +
								ContactTable.lastNameColumn + "," +
								ContactTable.hasPhotoColumn +
								" FROM employee LEFT OUTER JOIN employee_job ON employee." + IdTable.idColumn +
								" = employee_job." + EmployeeJobTable.employeeIdColumn +
								" WHERE (employee_job." + EmployeeJobTable.businessUnitIdColumn + "=?)" +
								FilterClauses.buildFilter(EmployeeJobTable.departmentNameColumn.name, departmentFilter) +
								" ORDER BY " + orderBy + ";";
				// The single placeholder takes the business unit id.
				parms = new String[]{businessUnitId};
			} else {
				String orderBy;
				if (sortOrder == SortOrder.BY_FIRST_LAST) {
					orderBy = ContactTable.firstNameColumn + " COLLATE NOCASE" + direction + ", " +
									ContactTable.lastNameColumn + " COLLATE NOCASE" + direction;
				} else {
					orderBy = ContactTable.lastNameColumn + " COLLATE NOCASE" + direction + ", " +
									ContactTable.firstNameColumn + " COLLATE NOCASE" + direction;
				}
				// Name sorts read the employee table directly. The unit and department restriction
				// applies only when employees can have several jobs and a department filter is
				// given.
				boolean hasJobs = EmployeeRepository.getInstance().hasMultipleJobs;
				if (!hasJobs || departmentFilter == null || departmentFilter.isEmpty()) {
					// Lists every employee regardless of business unit; with no placeholder, parms
					// stays null.
					sql = "SELECT employee." + IdTable.idColumn + " AS EMPLOYEE_ID," +
									ContactTable.firstNameColumn + "," +
									ContactTable.lastNameColumn + "," +
									ContactTable.hasPhotoColumn +
									" FROM employee ORDER BY " + orderBy + ";";
				} else {
					// The IN subquery keeps each employee once, even if several of their jobs
					// match.
					sql = "SELECT employee." + IdTable.idColumn + " AS EMPLOYEE_ID," +
									ContactTable.firstNameColumn + "," +
									ContactTable.lastNameColumn + "," +
									ContactTable.hasPhotoColumn +
									" FROM employee WHERE employee." + IdTable.idColumn + " IN " +
									"(SELECT " + EmployeeJobTable.employeeIdColumn +
									" FROM employee_job WHERE (" + EmployeeJobTable.businessUnitIdColumn + "=?) " +
									FilterClauses.buildFilter(EmployeeJobTable.departmentNameColumn.name, departmentFilter) +
									") ORDER BY " + orderBy + ";";
					parms = new String[]{businessUnitId};
				}
			}
			Cursor cursor = database.rawQuery(sql, parms);
			try {
				if (cursor.moveToFirst()) {
					String lastListInitial = null;
					int row = 0;
					while (true) {
						// EmployeeListItem reads the current row and uses sortOrder to pick its
						// display fields.
						EmployeeListItem data_item = new EmployeeListItem(cursor, sortOrder);

						// Positions restart at 0 whenever the display initial changes; for
						// example, initials A, A, B give positions 0, 1, 0. The first item always
						// differs from the initial null.
						if (!data_item.getDisplayInitial().equals(lastListInitial)) {
							lastListInitial = data_item.getDisplayInitial();
							row = 0;
						}
						data_item.setPosition(row++);
						data.add(data_item);

						if (!cursor.moveToNext())
							break;
					}
				}
			} finally {
				// The cursor is closed even if building an item throws.
				cursor.close();
			}
		} finally {
			// helper.close runs after the cursor is closed, on every path.
			helper.close();
		}
		// A query with no rows still produces a result with an empty list.
		return buildResult(syncStatus, data);
	}
}
