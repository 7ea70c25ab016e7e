/*
 * Loads the manager's completed-course list from the local database, one row per course, each with
 * the number of its assignments completed on or after the repository's window start. The sort
 * direction arrives in the argument bundle as an ordinal and is restored from saved state. While
 * the loader has an observer, it watches the MgrCompletedCourseRepository2 singleton for expiry
 * and data changes and posts a content change for each. needsRefresh asks the base class first and
 * moves the repository window before reporting a refresh.
 */
package com.calrirel.android.coursemanagement;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import com.calrirel.android.appstate.DatabaseHelper;
import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.datamodel2.common.BusinessUnitLoader;
import com.calrirel.android.datamodel2.common.ListBasedLoader;
import com.calrirel.android.datamodel2.common.NamedObservable;
import com.calrirel.android.datamodel2.common.SortOrder;
import com.calrirel.android.datamodel2.common.SyncStatus;
import com.calrirel.android.logging.Log2;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class MgrCompletedCourseListLoader
		extends
		ListBasedLoader<MgrCompletedCourse, MgrCompletedCourseRepository2, MgrCompletedCourseRow, MgrCompletedCourseResult> {
	/**
	 * Only ASC gives ascending title order in buildCachedResult; any other value sorts descending.
	 */
	private SortOrder sortDirection;
	/**
	 * Registered as the repository's expiry observer. At verbose level it logs the name of a
	 * NamedObservable, or the class name of any other observable, and then posts a content change.
	 */
	private final Observer changeObserver;
	private final Observer refreshObserver = new Observer() {
		@Override
		public void update(Observable observable, Object data) {
			postOnContentChange();
		}
	};

	public MgrCompletedCourseListLoader(Context context, Bundle args) {
		super(context, args, MgrCompletedCourseRepository2.getInstance());

		// A missing sort_direction key reads as 0, the first SortOrder constant; an ordinal past
		// the end of the enum throws ArrayIndexOutOfBoundsException.
		sortDirection = SortOrder.values()[args.getInt("sort_direction")];

		changeObserver = new Observer() {
			@Override
			public void update(Observable observable, Object data) {
				if (Log2.isLevelEnabled(Log.VERBOSE)) {
					if (observable instanceof NamedObservable) {
						Log2.logLong(logTag + " "
								+ ((NamedObservable) observable).name
								+ " content changed");
					} else {
						Log2.logLong(logTag + " "
								+ observable.getClass().getSimpleName()
								+ " content changed");
					}
				}
				postOnContentChange();
			}
		};
	}

	public static Bundle createArguments(String externalUserId,
			SortOrder sortDirection, boolean forceReload) {
		Bundle args = BusinessUnitLoader.createArguments(externalUserId,
				forceReload, false);
		// Stored as an ordinal, so reordering the SortOrder constants changes what saved bundles
		// mean.
		args.putInt("sort_direction", sortDirection.ordinal());

		return args;
	}

	@Override
	public void restoreState(Bundle state) {
		super.restoreState(state);

		sortDirection = SortOrder.values()[state.getInt("sort_direction")];
	}

	@Override
	protected void onObserverRegistered() {
		super.onObserverRegistered();

		repository.addExpiryObserver(changeObserver);
		repository.addDataObserver(refreshObserver);
	}

	@Override
	protected void onObserverUnregistered() {
		// Removed in reverse order of registration, and before the base class unregisters,
		// mirroring onObserverRegistered.
		repository.removeDataObserver(refreshObserver);
		repository.removeExpiryObserver(changeObserver);

		super.onObserverUnregistered();
	}

	@Override
	protected boolean needsRefresh() {
		// When the base class wants a refresh, updateWindow moves the repository window first, so
		// the next cached query binds the new window start. Otherwise the repository alone
		// decides.
		if (super.needsRefresh()) {
			repository.updateWindow();
			return true;
		}

		return repository.needsRefresh();
	}

	@Override
	protected MgrCompletedCourseResult buildResult(SyncStatus g,
			List<MgrCompletedCourseRow> list) {
		return new MgrCompletedCourseResult(g, list);
	}

	@Override
	protected MgrCompletedCourseResult buildCachedResult(SyncStatus g) {
		// Bound as the only ? argument of the query.
		String windowStart = repository.getWindowStart();

		StringBuilder sb = new StringBuilder();
		sb.append("SELECT ")
				.append(MgrCompletedCourseTable.instance.getQualifiedColumns())
				.append(", ");
		// The WHERE test on the assignment completion date removes the NULL rows the LEFT JOIN
		// adds for courses with no assignments. Only courses with at least one completion on or
		// after the window start appear, and COUNT counts their matching assignment ids per course
		// id. For example, a course with three completions before the window and two after appears
		// with count 2.
		sb.append("COUNT(")
				.append("mgr_completed_course_assignments")
				.append('.')
				.append(IdTable.idColumn)
				.append(") AS COUNT FROM ")
				.append("mgr_completed_course")
				.append(" LEFT JOIN ")
				.append("mgr_completed_course_assignments")
				.append(" ON ")
				.append("mgr_completed_course")
				.append('.')
				.append(IdTable.idColumn)
				.append('=')
				.append("mgr_completed_course_assignments")
				.append('.')
				.append(AssignmentTable.courseIdColumn)
				.append(" WHERE ")
				.append("mgr_completed_course_assignments")
				.append('.')
				.append(CompletedCourseTable.courseCompletionDateColumn.name)
				.append(" >=?");
		sb.append(" GROUP BY ").append(
				"mgr_completed_course" + '.' + IdTable.idColumn);
		sb.append(" ORDER BY ")
				.append("mgr_completed_course")
				.append('.')
				.append(MgrCourseTableBase.titleColumn)
				.append(" COLLATE NOCASE ")
				.append(sortDirection == SortOrder.ASC ? "ASC" : "DESC");

		List<MgrCompletedCourseRow> list = DatabaseHelper.rawQuery(
				sb.toString(),
				new DatabaseHelper.CursorMapper<List<MgrCompletedCourseRow>>() {
					@Override
					public List<MgrCompletedCourseRow> map(Cursor cursor) {
						List<MgrCompletedCourseRow> list = new ArrayList<>();
						// An empty cursor skips the column lookup and yields an empty list.
						// Otherwise the indexes are resolved once and reused for every row.
						if (cursor.moveToFirst()) {
							MgrCompletedCourseColumns columns = new MgrCompletedCourseColumns(
									cursor);
							do {
								list.add(new MgrCompletedCourseRow(cursor,
										columns));
							} while (cursor.moveToNext());
						}
						return list;
					}
				}, windowStart);

		return new MgrCompletedCourseResult(g, list);
	}
}
