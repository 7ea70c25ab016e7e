/*
 * Loads one employee's detail for the signed-in manager from the shared EmployeeRepository and the
 * local SQLite database. fetchEntity reads the repository snapshot first, and runs local queries
 * only when the repository counts as filled. Each employee_job row becomes a job summary on a
 * single EmployeeSummary, and a seven-day availability list is added when the manager has
 * ViewAvailability permission. If the employee has no rows, the loader asks the server once
 * through refreshFromServer and returns an in-progress result. The refreshed flag is shared
 * between those two methods.
 */
package com.calrirel.android.employee;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.calrirel.android.appstate.DatabaseHelper;
import com.calrirel.android.business.EmployeePermission;
import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.contact.ContactTable;
import com.calrirel.android.datamodel2.availabilitycommon.AvailabilityDayJoinColumns;
import com.calrirel.android.datamodel2.availabilitycommon.AvailabilityDayTable;
import com.calrirel.android.datamodel2.availabilitycommon.AvailabilityDayView;
import com.calrirel.android.datamodel2.availabilitycommon.AvailabilityTimeRangeTable;
import com.calrirel.android.datamodel2.common.CachedLoader;
import com.calrirel.android.datamodel2.common.LoadReason;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.RepositoryStatus;
import com.calrirel.android.datamodel2.common.ResultSnapshot;
import com.calrirel.android.datamodel2.common.SyncStatus;
import com.calrirel.android.datamodel2.emergencycontact.ManagerEmployeeEmergencyContactDao;
import com.calrirel.android.datamodel2.mgravailability.MgrAvailabilityJoinColumns;
import com.calrirel.android.session.UserContextManager;

import java.util.Collection;
import java.util.concurrent.atomic.AtomicBoolean;

public class EmployeeListLoader2 extends CachedLoader<Employee, EmployeeRepository, EmployeeListResult2> {

	// ==========================================================
	// Members
	// ==========================================================

	private final AtomicBoolean refreshed;

	// ==========================================================
	// Constructors
	// ==========================================================

	public EmployeeListLoader2(Context context, Bundle args) {
		super(context, args, EmployeeRepository.getInstance());
		// Starts false, so the first local miss in fetchEntity can still start a server refresh.
		this.refreshed = new AtomicBoolean(false);
	}

	// ==========================================================
	// CachedLoader Methods
	// ==========================================================

	@Override
	public void refreshFromServer(String key, LoadReason reason) {	
		// The flag is set before loading, so a later miss in fetchEntity reports not-found instead
		// of refreshing again. The load uses this loader's entityId.
		refreshed.set(true);
		repository.load(reason, this.entityId, false);
	}

	@Override
	public EmployeeListResult2 resultForReason(RefreshTrigger trigger) {
		// Returned while the loader waits for a server refresh, so the caller sees a load in
		// progress instead of an empty result.
		return new EmployeeListResult2(LoadState.SERVER_LOAD_IN_PROGRESS, trigger);
	}

	@Override
	protected EmployeeListResult2 fetchEntity(String employeeId, RefreshTrigger trigger) {
		
		// The result, status and filled flag are all read from this one snapshot, so they describe
		// the same moment.
		final ResultSnapshot snapshot = repository.getSnapshot();
		SyncStatus absoluteResult = snapshot.result;
		RepositoryStatus repoStatus = snapshot.status;
		
		// If we already have employee data, ignore any error
		// and still provide the cached data.
		if (snapshot.filled) {
			// When cached data exists, an ERROR phase becomes COMPLETE with the same trigger, and
			// an ERROR status becomes FILLED. The cached rows are then still queried and shown.
			if (absoluteResult.phase == LoadState.ERROR) {
				absoluteResult = new SyncStatus(LoadState.COMPLETE, absoluteResult.trigger);
			}
			if (repoStatus == RepositoryStatus.ERROR) {
				repoStatus = RepositoryStatus.FILLED;
			}
		}

		final EmployeeListResult2 result = new EmployeeListResult2(absoluteResult, trigger);
		// Local rows are read only when the status is FILLED. In any other case the result carries
		// only the sync status, and group stays null.
		if (repoStatus == RepositoryStatus.FILLED) {
			final DatabaseHelper helper = DatabaseHelper.getInstance();
			final SQLiteDatabase db = helper.getReadableDatabase();
			try {
				// The manager's job id is used as the business unit id. When it is null, no query
				// runs and the result is returned without a group.
				String businessUnitId = UserContextManager.getManagerContext().getJobId();
				if (businessUnitId != null) {
					// Each matching employee_job row of the employee gives one result row. The
					// employee and emergency-contact columns repeat on every row, and the LEFT
					// JOIN leaves the contact columns null when there is no contact. The computed
					// column "first" is 0 for the manager's own unit, so that unit sorts ahead of
					// the others, then by unit name and title.
					final String sql = "SELECT employee." + IdTable.idColumn + " AS EMPLOYEE_ID," +
						ContactTable.firstNameColumn + "," +
						ContactTable.lastNameColumn + "," +
						ContactTable.homePhoneColumn + "," +
						ContactTable.cellPhoneColumn + "," +
						ContactTable.emailColumn + "," +
						ContactTable.hasPhotoColumn + "," +
						EmployeeTable.birthMonthDayColumn + "," +
						EmployeeTable.hireDateColumn + "," +
						EmployeeTable.businessUnitHireDateColumn + "," +
						EmployeeTable.emergencyContactIdColumn +
						
						",employee_job." + EmployeeJobTable.businessUnitNameColumn +
						",employee_job." + EmployeeJobTable.titleColumn +
						// fetch the employee's emergency contact
						",manager_employee_emergency_contact.*" +
						// The manager's own business unit shows first, then by business unit name and title.
						", (CASE WHEN " + EmployeeJobTable.businessUnitIdColumn +
						" = ? THEN 0 ELSE 1 END) first" +
						" FROM employee " +
						"JOIN employee_job ON employee." + IdTable.idColumn + " = employee_job." + EmployeeJobTable.employeeIdColumn +
						" LEFT JOIN manager_employee_emergency_contact ON " + ManagerEmployeeEmergencyContactDao.TABLE.idColumn + "=employee." + EmployeeTable.emergencyContactIdColumn +
						" WHERE " + EmployeeJobTable.employeeIdColumn +
						" = ?" +
						" ORDER BY first," +
						EmployeeJobTable.businessUnitNameColumn + "," +
						EmployeeJobTable.titleColumn;
					// The arguments follow placeholder order: the business unit fills the CASE
					// comparison and the employee id fills the WHERE clause.
					final Cursor cursor = db.rawQuery(sql, new String[] { businessUnitId, String.valueOf(this.entityId) });
					try {
						if (cursor.moveToFirst()) {
							// Employee-level fields are taken from the first row only, because
							// they are the same on every row.
							EmployeeSummary summary = new EmployeeSummary(cursor);
							do {
								// Job summaries are added in the query's ORDER BY order.
								JobTitleSummary jobSummary = new JobTitleSummary(cursor);
								summary.addJobSummary(jobSummary);
							} while (cursor.moveToNext());
							// Without the permission, availabilityViews is left as EmployeeSummary
							// built it.
							if (UserContextManager.getManagerContext().hasPermission(EmployeePermission.ViewAvailability)) {
								addAvailabilityViews(db, entityId, businessUnitId, summary.availabilityViews);
							}
							result.group = summary;
						} else {
							// getAndSet lets only the first miss per loader trigger a refresh.
							// That miss returns early, and both finally blocks still close the
							// cursor and the helper.
							if (!refreshed.getAndSet(true)) {
								refreshFromServer(entityId, LoadReason.FOREGROUND_LOAD);
								return resultForReason(trigger);
							}
							// Couldn't find this person
							result.setNotFound();
						}
					} finally {
						cursor.close();
					}
				}
			} finally {
				// The helper is closed even when the query throws or the method returns early.
				helper.close();
			}
		}
		return result;
	}
	
	// ==========================================================
	// Private Methods
	// ==========================================================
	
	private static String keyFor(int dayOfWeek, String businessUnitId) {
		// For example, day 3 in unit "U1" gives the key "3_U1" for a placeholder day.
		return String.valueOf(dayOfWeek) + '_' + businessUnitId;
	}
	
	/**
	 * Appends exactly one entry per weekday 0 to 6 when each day id appears at most once and days
	 * are in 0 to 6. Days without a stored row get placeholder views. The time-range join returns
	 * one row per range, and a day with no ranges still gives one row. Rows are grouped by day id,
	 * and a new view is made only when the id changes. For stored days 1 and 4 the target gets
	 * placeholder 0, day 1, placeholders 2 and 3, day 4, then placeholders 5 and 6.
	 */
	private static void addAvailabilityViews(
	SQLiteDatabase db,
	String employeeId,
	String businessUnitId,
	Collection<AvailabilityDayView> target) {
		AvailabilityDayView view = null;
		// Holds the lowest weekday not yet added to target.
		int lastDay = 0;
		final String sql = "SELECT " + MgrAvailabilityJoinColumns.selectColumns +
			" FROM mgr_availability_day" +
			" LEFT JOIN mgr_availability_time_range" +
			" ON mgr_availability_day." + IdTable.idColumn.name + "=mgr_availability_time_range." + AvailabilityTimeRangeTable.availabilityDayIdColumn +
			" WHERE " +
			AvailabilityDayTable.businessUnitIdColumn.name + "=?" +
			" AND " + AvailabilityDayTable.employeeIdColumn.name + "=?" +
			" ORDER BY " + AvailabilityDayTable.dayOfWeekColumn.name + " ASC, " + AvailabilityTimeRangeTable.startTimeColumn + " ASC";
		// The arguments match the WHERE order: business unit first, then employee id.
		final Cursor cursor = db.rawQuery(sql, new String[] { businessUnitId, employeeId });
		try {
			if (cursor.moveToFirst()) {
				AvailabilityDayJoinColumns joinColumns = new MgrAvailabilityJoinColumns(cursor);
				do {
					// Later rows with the same day id add nothing here.
					if (view == null ||
						!(view.entityId.equals(cursor.getString(joinColumns.dayEntityIdIndex)))) {
						
						view = new AvailabilityDayView(cursor, joinColumns);
						
						// We'll put in blank values for any days missing from the table.
						for (; lastDay < view.dayOfWeek; lastDay++) {
							target.add(new AvailabilityDayView(keyFor(lastDay, businessUnitId), lastDay));
						}

						target.add(view);

						// Moves past the day just added. This assumes the fill loop brought
						// lastDay up to view.dayOfWeek.
						lastDay++;
					}
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
		
		// Now, add any remaining empty days
		for (int i = lastDay; i < 7; i++) {
			target.add(new AvailabilityDayView(keyFor(i, businessUnitId), i));
		}
	}
}
