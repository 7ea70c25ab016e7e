/*
 * Loads the employee's completed courses from the local emp_completed_course table in the order
 * the caller's arguments ask for, and delivers them as a CompletedCourseList with the current sync
 * status. The sort order and direction come from a Bundle made by createArguments and are read
 * again when state is restored. While the loader is registered as an observer, it also listens for
 * expiry of the completed course repository's data. Each cached result runs a fresh raw SQL query
 * and maps its rows to CompletedCourse objects through CompletedCourseColumns.
 */
package com.calrirel.android.course;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import com.calrirel.android.appstate.DatabaseHelper;
import com.calrirel.android.coursestatus.CourseSortOrder;
import com.calrirel.android.datamodel2.common.NamedObservable;
import com.calrirel.android.datamodel2.common.SortOrder;
import com.calrirel.android.datamodel2.common.SyncStatus;
import com.calrirel.android.datamodel2.common.ViewLoader;
import com.calrirel.android.logging.Log2;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class CompletedCourseLoader extends ViewLoader<CompletedCourse, CompletedCourseRepository, CompletedCourse,
                                                      CompletedCourseList> {

  /**
   * The enums are stored by ordinal, so reordering the constants of CourseSortOrder or SortOrder
   * changes what saved arguments mean.
   */
  public static Bundle createArguments(CourseSortOrder order, SortOrder direction, final boolean refresh) {
    Bundle args = new Bundle();
    args.putBoolean("refresh", refresh);
    args.putInt("sort_order", order.ordinal());
    args.putInt("sort_direction", direction.ordinal());
    return args;
  }

  private CourseSortOrder sortOrder;
  private SortOrder sortDirection;

  public CompletedCourseLoader(Context context, Bundle state) {
    super(context, state, CompletedCourseRepository.getInstance());
    // Bundle.getInt yields 0 for a missing key, which selects the first constant of each enum.
    sortOrder = CourseSortOrder.values()[state.getInt("sort_order")];
    sortDirection = SortOrder.values()[state.getInt("sort_direction")];
  }

  @Override
  public void restoreState(Bundle state) {
    super.restoreState(state);
    sortOrder = CourseSortOrder.values()[state.getInt("sort_order")];
    sortDirection = SortOrder.values()[state.getInt("sort_direction")];
  }

  /**
   * Reacts to repository expiry only by logging at verbose level and unregistering; the two hooks
   * below attach and detach it.
   */
  private final Observer contentObserver = new Observer() {
    @Override
    public void update(Observable observable, Object o) {
      if (Log2.isLevelEnabled(Log.VERBOSE)) {
        if (observable instanceof NamedObservable) {
          Log2.logLong(logTag + " " + ((NamedObservable)observable).name + " content changed");
        } else {
          Log2.logLong(logTag + " " + observable.getClass().getSimpleName() + " content changed");
        }
      }
      unregisterObserver();
    }
  };

  @Override
  protected void onObserverRegistered() {
    super.onObserverRegistered();
    CompletedCourseRepository.getInstance().addExpiryObserver(contentObserver);
  }

  @Override
  protected void onObserverUnregistered() {
    // Detaches in the reverse order of registration: the repository observer is removed before the
    // superclass tears down.
    CompletedCourseRepository.getInstance().removeExpiryObserver(contentObserver);
    super.onObserverUnregistered();
  }

  /**
   * Appends the title column with case-insensitive collation and the current direction; it serves
   * as the sole key or as the tie-breaker after the date.
   */
  public void appendOrderBy(StringBuilder sql) {
    sql.append(BaseCourseBinder.titleColumn.name);
    sql.append(" COLLATE NOCASE ");
    switch (sortDirection) {
      case ASC:
        sql.append("ASC");
        break;
      case DESC:
        sql.append("DESC");
        break;
    }
  }

  @Override
  protected CompletedCourseList buildListResult(SyncStatus syncStatus, List<CompletedCourse> list) {
    return new CompletedCourseList(syncStatus, list);
  }

  @Override
  protected CompletedCourseList buildCachedResult(SyncStatus syncStatus) {
    StringBuilder sql = new StringBuilder("SELECT *  FROM emp_completed_course ORDER BY ");
    // For example, a descending sort by anything other than title gives ORDER BY the completion
    // date column DESC, then the title column COLLATE NOCASE DESC.
    switch (sortOrder) {
      case BY_COURSE_TITLE:
        // course title requires no additional sorting
        appendOrderBy(sql);
        break;
      default:
        // all other sort orders sort by course completion date as the primary order
        sql.append(CompletedCourseBinder.courseCompletionDateColumn.name);
        switch (sortDirection) {
          case ASC:
            sql.append(" ASC, ");
            break;
          case DESC:
            sql.append(" DESC, ");
            break;
        }
        // secondary order for all other sorting orders is always course title
        appendOrderBy(sql);
        break;
    }
    List<CompletedCourse> results =
      DatabaseHelper.rawQuery(sql.toString(), new DatabaseHelper.CursorMapper<List<CompletedCourse>>() {
        @Override
        public List<CompletedCourse> map(Cursor cursor) {
          List<CompletedCourse> list = new ArrayList<CompletedCourse>();
          // An empty result leaves the list empty; column positions are resolved once and reused
          // for every row.
          if (cursor.moveToFirst()) {
            CompletedCourseColumns columns = new CompletedCourseColumns(cursor);
            do {
              list.add(new CompletedCourse(cursor, columns));
            } while (cursor.moveToNext());
          }
          return list;
        }
      });
    return new CompletedCourseList(syncStatus, results);
  }
}
