/*
 * Loads the employee's current courses from the local emp_course table in the order the caller's
 * arguments ask for, and delivers them as a CourseList with the current sync status. The sort
 * order and direction come from a Bundle made by createArguments and are read again on state
 * restore. While registered as an observer, the loader also listens for expiry of
 * EmpCourseRepository's data. Every cached result runs a fresh raw query and maps each row to a
 * Course through CourseColumns.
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

public class CourseLoader extends ViewLoader<Course, EmpCourseRepository, Course, CourseList> {

  /**
   * The enums are stored by ordinal, so saved arguments depend on the order of the CourseSortOrder
   * and SortOrder constants.
   */
  public static Bundle createArguments(boolean refresh, CourseSortOrder order, SortOrder direction) {
    Bundle args = new Bundle();
    args.putBoolean("refresh", refresh);
    args.putInt("sort_order", order.ordinal());
    args.putInt("sort_direction", direction.ordinal());
    return args;
  }

  private CourseSortOrder sortOrder;
  private SortOrder sortDirection;

  public CourseLoader(Context context, Bundle state) {
    super(context, state, EmpCourseRepository.getInstance());
    // A missing key reads as 0, the first constant of each enum.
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
   * On expiry of the repository's data this only logs at verbose level and unregisters; the hooks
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
    EmpCourseRepository.getInstance().addExpiryObserver(contentObserver);
  }

  @Override
  protected void onObserverUnregistered() {
    // Removed before the superclass unregisters, mirroring the registration order.
    EmpCourseRepository.getInstance().removeExpiryObserver(contentObserver);
    super.onObserverUnregistered();
  }

  /**
   * Title ordering ignores case, so titles that differ only in letter case sort together.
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
  protected CourseList buildListResult(SyncStatus syncStatus, List<Course> list) {
    return new CourseList(syncStatus, list);
  }

  @Override
  protected CourseList buildCachedResult(SyncStatus syncStatus) {
    StringBuilder sql = new StringBuilder("SELECT *  FROM emp_course ORDER BY ");
    switch (sortOrder) {
      case BY_COURSE_TITLE:
        // sort by course title requires no additional sorting
        appendOrderBy(sql);
        break;
      // The name sorts and the due date sort all order by due date first. Because due dates are
      // stored as zero-padded text, string order matches date order, and courses without a due
      // date, stored as zeros, come first when ascending.
      case BY_FIRST_LAST:
      case BY_LAST_FIRST:
      case BY_DUE_DATE:
        // all other sort orders sort by course due date as the primary order
        sql.append(CourseBinder.dueDateColumn.name);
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
    List<Course> results =
      DatabaseHelper.rawQuery(sql.toString(), new DatabaseHelper.CursorMapper<List<Course>>() {
        @Override
        public List<Course> map(Cursor cursor) {
          List<Course> list = new ArrayList<Course>();
          // An empty result yields an empty list; column positions are resolved once and reused
          // for every row.
          if (cursor.moveToFirst()) {
            CourseColumns columns = new CourseColumns(cursor);
            do {
              list.add(new Course(cursor, columns));
            } while (cursor.moveToNext());
          }
          return list;
        }
      });
    return new CourseList(syncStatus, results);
  }
}
