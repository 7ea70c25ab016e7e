/*
 * Loader for a manager's completed-course view that reads per-person summaries from the local
 * completed-course assignment table. Its cached result groups rows by first and last name, counts
 * those completed on or after the repository's window start, and sorts by name in the displayed
 * order and chosen direction. While its observer is registered it watches the repository for data
 * changes and expiry, and either event calls unregisterObserver. A refresh check also moves the
 * repository window before reporting that a refresh is needed.
 */
package com.calrirel.android.coursemanagement;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import com.calrirel.android.appstate.DatabaseHelper;
import com.calrirel.android.datamodel2.common.BusinessUnitLoader;
import com.calrirel.android.datamodel2.common.ListBasedLoader;
import com.calrirel.android.datamodel2.common.NamedObservable;
import com.calrirel.android.datamodel2.common.SortOrder;
import com.calrirel.android.datamodel2.common.SyncStatus;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.logging.PmPreferences.NameDisplay;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class CompletedCourseAssignmentLoader extends
        ListBasedLoader<MgrCompletedCourse, MgrCompletedCourseRepository2, CourseSummary, CompletedCourseAssignmentList> {
    /**
     * Rebuilt from the arguments and from saved state as a SortOrder ordinal under the
     * sort_direction key.
     */
    private SortOrder sortDirection;
    /**
     * Unregisters on a repository data change, like the expiry observer but without logging.
     */
    private final Observer dataObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            unregisterObserver();
        }
    };
    private final Observer loggingObserver;

    public CompletedCourseAssignmentLoader(Context context, Bundle args) {
        super(context, args, MgrCompletedCourseRepository2.getInstance());
        // A missing key reads as 0, the first SortOrder constant; an out-of-range ordinal throws
        // ArrayIndexOutOfBoundsException.
        sortDirection = SortOrder.values()[args.getInt("sort_direction")];
        // Logs which observable changed, by its name when it is a NamedObservable, only at verbose
        // level, then unregisters in every case.
        loggingObserver = new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                if (Log2.isLevelEnabled(Log.VERBOSE)) {
                    if (observable instanceof NamedObservable) {
                        Log2.logLong(logTag + " "
                                + ((NamedObservable) observable).name
                                + " content changed");
                    } else {
                        Log2.logLong(logTag + " " + observable.getClass().getSimpleName()
                                + " content changed");
                    }
                }
                unregisterObserver();
            }
        };
    }

    /**
     * Produces the bundle the constructor expects: the business-unit arguments plus the
     * direction's ordinal.
     */
    public static Bundle createArguments(String businessUnitId, SortOrder sortDirection,
            boolean forceRefresh) {
        Bundle args = BusinessUnitLoader.createArguments(businessUnitId, forceRefresh, false);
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
        // Both observers are added after the base registration and removed in reverse order before
        // the base unregistration, keeping them inside the base's registration span.
        repository.addExpiryObserver(loggingObserver);
        repository.addDataObserver(dataObserver);
    }

    @Override
    protected void onObserverUnregistered() {
        repository.removeDataObserver(dataObserver);
        repository.removeExpiryObserver(loggingObserver);
        super.onObserverUnregistered();
    }

    /**
     * When the base requests a refresh, the repository's window is moved first so the next query
     * uses the new window start; otherwise the repository decides.
     */
    @Override
    protected boolean needsRefresh() {
        if (super.needsRefresh()) {
            repository.updateWindow();
            return true;
        }
        return repository.needsRefresh();
    }

    @Override
    protected CompletedCourseAssignmentList buildResult(SyncStatus syncStatus,
            List<CourseSummary> result) {
        return new CompletedCourseAssignmentList(syncStatus, result);
    }

    @Override
    protected CompletedCourseAssignmentList buildCachedResult(SyncStatus syncStatus) {
        // The secondary name key follows the primary in the same direction, both compared
        // case-insensitively.
        StringBuilder orderBy = new StringBuilder();
        if (PmPreferences.getNameDisplay() == NameDisplay.FIRST_NAME_FIRST) {
            orderBy.append(" ORDER BY ").append("mgr_completed_course_assignments")
                    .append('.').append(AssignmentTable.personFirstNameColumn)
                    .append(" COLLATE NOCASE ")
                    .append(sortDirection == SortOrder.ASC ? "ASC" : "DESC")
                    .append(", ").append("mgr_completed_course_assignments").append('.')
                    .append(AssignmentTable.personLastNameColumn).append(" COLLATE NOCASE ")
                    .append(sortDirection == SortOrder.ASC ? "ASC" : "DESC");
        } else {
            orderBy.append(" ORDER BY ").append("mgr_completed_course_assignments")
                    .append('.').append(AssignmentTable.personLastNameColumn)
                    .append(" COLLATE NOCASE ")
                    .append(sortDirection == SortOrder.ASC ? "ASC" : "DESC")
                    .append(", ").append("mgr_completed_course_assignments").append('.')
                    .append(AssignmentTable.personFirstNameColumn).append(" COLLATE NOCASE ")
                    .append(sortDirection == SortOrder.ASC ? "ASC" : "DESC");
        }
        StringBuilder sql = new StringBuilder();
        // Each GROUP BY name pair yields one summary whose COUNT is its number of rows with a
        // completion date at or after the bound window start; a person with three such rows gives
        // one entry with COUNT 3, and rows before the window are not counted. Rows sharing both
        // names fold into one summary.
        sql.append("SELECT ")
                .append(CompletedCourseAssignmentTable.INSTANCE.getQualifiedColumns()).append(", ")
                .append("COUNT(").append("mgr_completed_course_assignments")
                .append('.').append(AssignmentTable.courseIdColumn).append(") AS COUNT")
                .append(" FROM ").append("mgr_completed_course_assignments").append(" WHERE ")
                .append("mgr_completed_course_assignments").append('.')
                .append(CompletedCourseTable.courseCompletionDateColumn).append(" >=? ")
                .append("GROUP BY ").append("mgr_completed_course_assignments").append('.')
                .append(AssignmentTable.personFirstNameColumn)
                .append(", ").append("mgr_completed_course_assignments").append('.')
                .append(AssignmentTable.personLastNameColumn)
                .append(orderBy);
        List<CourseSummary> result = DatabaseHelper.rawQuery(sql.toString(),
                new DatabaseHelper.CursorMapper<List<CourseSummary>>() {
                    @SuppressLint("DefaultLocale")
                    @Override
                    public List<CourseSummary> map(Cursor cursor) {
                        List<CourseSummary> result = new ArrayList<CourseSummary>();
                        // An empty result yields an empty list; column indexes are read once from
                        // the first row.
                        if (cursor.moveToFirst()) {
                            CompletedCourseColumns2 columns = new CompletedCourseColumns2(cursor);
                            do {
                                result.add(new CourseSummary(cursor, columns));
                            } while (cursor.moveToNext());
                        }
                        return result;
                    }
                }, repository.getWindowStart());
        return new CompletedCourseAssignmentList(syncStatus, result);
    }
}
