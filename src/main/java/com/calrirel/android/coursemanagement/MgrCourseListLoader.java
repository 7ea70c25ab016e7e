/*
 * Loads the manager's course list from the local database, one row per course, with counts of its
 * assignments already past due and still upcoming. The query joins courses to their assignments.
 * The cursor mapper folds consecutive rows with the same course id into one row and compares each
 * due date with today in the repository's time zone. Ordering by overdue counts is finished in
 * memory. While the loader has an observer, it watches MgrCourseRepository for expiry and data
 * changes and posts a content change for each.
 */
package com.calrirel.android.coursemanagement;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import com.calrirel.android.appstate.DatabaseHelper;
import com.calrirel.android.coursestatus.CourseSortOrder;
import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.datamodel2.common.BusinessUnitLoader;
import com.calrirel.android.datamodel2.common.ListBasedLoader;
import com.calrirel.android.datamodel2.common.NamedObservable;
import com.calrirel.android.datamodel2.common.SortOrder;
import com.calrirel.android.datamodel2.common.SyncStatus;
import com.calrirel.android.logging.Log2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class MgrCourseListLoader
		extends
		ListBasedLoader<MgrCourse, MgrCourseRepository, MgrCourseRow, CourseAssignmentList> {
	private CourseSortOrder sortOrder;
	private SortOrder sortDirection;
	private final Observer changeObserver;
	private final Observer refreshObserver = new Observer() {
		@Override
		public void update(Observable observable, Object data) {
			postOnContentChange();
		}
	};

	public MgrCourseListLoader(Context context, Bundle args) {
		super(context, args, MgrCourseRepository.getInstance());

		// A missing key reads as 0, the first enum constant; an ordinal past the end of the enum
		// throws ArrayIndexOutOfBoundsException.
		sortOrder = CourseSortOrder.values()[args.getInt("sort_order")];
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

	/**
	 * Compares by past-due count, then by upcoming count, then by title ignoring case. Both counts
	 * only ever grow from zero, so their difference cannot overflow. For example, 2 past due
	 * against 5 past due gives -3, so the first row sorts earlier in ascending order.
	 */
	private static int compareRows(MgrCourseRow lhs, MgrCourseRow rhs) {
		int result;
		if ((result = lhs.pastDueCount - rhs.pastDueCount) != 0) {
			return result;
		}
		if ((result = lhs.upcomingCount - rhs.upcomingCount) != 0) {
			return result;
		}
		return lhs.title.compareToIgnoreCase(rhs.title);
	}

	/**
	 * Writes both enums as ordinals under the keys that the constructor and restoreState read
	 * back.
	 */
	public static Bundle createArguments(String managerId,
			CourseSortOrder sortOrder, SortOrder sortDirection,
			boolean forceReload) {
		final Bundle args = BusinessUnitLoader.createArguments(managerId,
				forceReload, false);
		args.putInt("sort_order", sortOrder.ordinal());
		args.putInt("sort_direction", sortDirection.ordinal());

		return args;
	}

	@Override
	public void restoreState(Bundle state) {
		super.restoreState(state);

		sortOrder = CourseSortOrder.values()[state.getInt("sort_order")];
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
		// Observers are removed in reverse order of registration, before the base class
		// unregisters.
		repository.removeDataObserver(refreshObserver);
		repository.removeExpiryObserver(changeObserver);

		super.onObserverUnregistered();
	}

	@Override
	protected CourseAssignmentList buildResult(SyncStatus g,
			List<MgrCourseRow> list) {
		return new CourseAssignmentList(g, list);
	}

	@Override
	protected CourseAssignmentList buildCachedResult(SyncStatus g) {
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT ")
				.append("mgr_course")
				.append(".*")
				.append(", ")
				.append("mgr_course_assignments")
				.append('.')
				.append(AssignmentTable.dueDateColumn)
				.append(" FROM ")
				.append("mgr_course")
				.append(" JOIN ")
				.append("mgr_course_assignments")
				.append(" ON ")
				.append("mgr_course")
				.append('.')
				.append(IdTable.idColumn)
				.append('=')
				.append("mgr_course_assignments")
				.append('.')
				.append(AssignmentTable.courseIdColumn);
		// The course id acts as a tie-breaker, so rows of one course stay adjacent even when two
		// courses share a title. The mapper's grouping depends on that adjacency.
		if (sortOrder == CourseSortOrder.BY_COURSE_TITLE) {
			sb.append(" ORDER BY ")
					.append("mgr_course")
					.append('.')
					.append(MgrCourseTableBase.titleColumn)
					.append(" COLLATE NOCASE ")
					.append(sortDirection == SortOrder.ASC ? "ASC" : "DESC")
					.append(", ")
					.append("mgr_course")
					.append('.')
					.append(IdTable.idColumn);
		} else if (sortOrder == CourseSortOrder.BY_NUMBER_OVERDUE) {
			// This SQL order only keeps each course's rows together by course id. The real
			// ordering by counts happens after mapping, because the counts do not exist until
			// then.
			sb.append(" ORDER BY ")
					.append(AssignmentTable.courseIdColumn)
					.append(" COLLATE NOCASE ")
					.append(sortDirection == SortOrder.ASC ? "ASC" : "DESC");
		}

		List<MgrCourseRow> list = DatabaseHelper.rawQuery(sb.toString(),
				new DatabaseHelper.CursorMapper<List<MgrCourseRow>>() {
					@SuppressLint("DefaultLocale")
					@Override
					public List<MgrCourseRow> map(Cursor cursor) {
						List<MgrCourseRow> list = new ArrayList<MgrCourseRow>();

						// Today is written as zero-padded year-month-day in the repository's time
						// zone so it can be compared as a string with stored due dates. One is
						// added to the month because Calendar.MONTH counts from zero; for example,
						// Calendar's 2 is written as 03.
						final Calendar now = Calendar.getInstance(repository
								.getTimeZone());
						final int year = now.get(Calendar.YEAR);
						final int month = now.get(Calendar.MONTH) + 1;
						final int day = now.get(Calendar.DAY_OF_MONTH);
						final String todayYmd = String.format("%04d-%02d-%02d",
								year, month, day);

						if (cursor.moveToFirst()) {
							MgrCourseColumns columns = new MgrCourseColumns(
									cursor);
							MgrCourseRow row = null;
							final int dueDateIndex = cursor
									.getColumnIndex(AssignmentTable.dueDateColumn.name);
							do {
								// rows arrive grouped per course; start a new row when the course id changes
								if (row == null
										|| !cursor.getString(
												columns.columnIndex).equals(
												row.entityId)) {
									row = new MgrCourseRow(cursor, columns);
									list.add(row);
								}
								final String dueDate = cursor.getString(dueDateIndex);
								// String order matches date order only because both sides are
								// zero-padded year-month-day. A due date before today counts as
								// past due; today or later counts as upcoming.
								if (dueDate.compareTo(todayYmd) < 0) {
									row.pastDueCount++;
								} else {
									row.upcomingCount++;
								}
							} while (cursor.moveToNext());
						}
						return list;
					}
				});

		// Descending order negates compareRows, so ties on both counts also fall back to reverse
		// title order. Collections.sort is stable, so rows equal in every key keep their query
		// order.
		if (sortOrder == CourseSortOrder.BY_NUMBER_OVERDUE) {
			if (sortDirection == SortOrder.ASC) {
				Collections.sort(list, new Comparator<MgrCourseRow>() {
					@Override
					public int compare(MgrCourseRow lhs, MgrCourseRow rhs) {
						return compareRows(lhs, rhs);
					}
				});
			} else {
				Collections.sort(list, new Comparator<MgrCourseRow>() {
					@Override
					public int compare(MgrCourseRow lhs, MgrCourseRow rhs) {
						return -compareRows(lhs, rhs);
					}
				});
			}
		}

		return new CourseAssignmentList(g, list);
	}
}
