/*
 * A singleton repository for the manager course list, backed by MgrCourseTable. It refreshes
 * through MgrCourseSync tasks submitted to ApiRequestQueue and reports the earliest assignment due
 * date after today as its last-refresh date. It also supplies a RefreshTimer for UI updates and a
 * DailyTimer for list refreshes. After every base fetch, fetchEntities replaces the refresh
 * controller with a status snapshot of the current state.
 */
package com.calrirel.android.coursemanagement;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.api.ApiRequestQueue;
import com.calrirel.android.business.EmployeePermission;
import com.calrirel.android.datamodel2.common.BackoffTimer;
import com.calrirel.android.datamodel2.common.CacheStore;
import com.calrirel.android.datamodel2.common.DailyTimer;
import com.calrirel.android.datamodel2.common.EntityRepository;
import com.calrirel.android.datamodel2.common.LoadReason;
import com.calrirel.android.datamodel2.common.RefreshTimer;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.StatusSnapshot;
import com.calrirel.android.datamodel2.common.TableProvider;
import com.calrirel.android.datamodel2.common.TimerReceiver;
import com.calrirel.android.datamodel2.common.TypedRepository;
import com.calrirel.android.login.LoginFlow;
import com.calrirel.android.logging.DateHelper;

import java.util.Date;

public final class MgrCourseRepository extends TypedRepository<MgrCourse>
		implements TableProvider, CacheStore {
	private static MgrCourseRepository instance;

	private MgrCourseRepository() {
		super(MgrCourseTable.instance);
	}

	/**
	 * The first call opens the repository through EntityRepository.openAndLoad. Later calls return the
	 * same instance.
	 */
	public static MgrCourseRepository getInstance() {
		// The first call builds the repository and opens it through EntityRepository.openAndLoad;
		// every later call returns that same object.
		if (instance == null) {
			instance = EntityRepository.openAndLoad(new MgrCourseRepository());
		}
		return instance;
	}

	@Override
	protected void fetchEntities(SQLiteDatabase db, RefreshTrigger trigger) {
		super.fetchEntities(db, trigger);
		// Taken after super.fetchEntities, so the snapshot reflects the state that the base fetch
		// left behind.
		refreshController = new StatusSnapshot(state);
	}

	@Override
	public Date getLastRefresh(SQLiteDatabase db) {
		// The value is not a past refresh time: it is the earliest due date strictly after
		// DateHelper.todayYmd() across all manager course assignments, so assignments due today
		// are excluded. MIN without GROUP BY always yields one row, and that row is NULL when
		// nothing qualifies, which makes this method return null.
		final String today = DateHelper.todayYmd();
		final String[] selectionArgs = new String[] { today };
		Date date = null;
		Cursor cursor = db
				.rawQuery("SELECT MIN(" + AssignmentTable.dueDateColumn
						+ ") AS as_date FROM mgr_course_assignments WHERE "
						+ AssignmentTable.dueDateColumn + " >?", selectionArgs);
		try {
			if (cursor.moveToFirst()) {
				final int index = cursor.getColumnIndex("as_date");
				final String dueDate = cursor.getString(index);
				if (dueDate != null) {
					date = DateHelper.parseDateOnlyDefault(dueDate);
				}
			}
		} finally {
			// Closed in finally, so the cursor is released even when parsing the date throws.
			cursor.close();
		}
		return date;
	}

	@Override
	public RefreshTimer getRefreshState(SQLiteDatabase db) {
		// Drives the ManagerCourseListUIUpdater timer action.
		return new RefreshTimer(db, TimerReceiver.TimerAction.ManagerCourseListUIUpdater);
	}

	@Override
	public BackoffTimer getTable(SQLiteDatabase db) {
		// A DailyTimer for the ManagerCourseListRefresh action, with this repository passed in as
		// its cache store.
		return new DailyTimer(db, TimerReceiver.TimerAction.ManagerCourseListRefresh, this);
	}

	@Override
	public boolean isForceRefresh() {
		// Always true, whatever the load reason.
		return true;
	}

	@Override
	public LoginFlow createRequest(String urlKey, LoadReason reason,
			boolean force) {
		// The task is submitted with the force flag and returned to the caller, who can follow its
		// progress.
		final MgrCourseSync task = new MgrCourseSync(urlKey, reason);
		ApiRequestQueue.getInstance().submitWithFlag(task, force);
		return task;
	}

	@Override
	public EmployeePermission getService() {
		return EmployeePermission.ViewLearn;
	}

	@Override
	public String getName() {
		return "MgrCourseRepository";
	}
}
