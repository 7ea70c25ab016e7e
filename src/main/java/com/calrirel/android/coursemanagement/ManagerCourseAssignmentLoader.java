/*
 * Loader for the manager's course-assignment list, built from the local assignment table with one
 * row per person and counts of overdue and upcoming assignments. The SQL query orders rows by the
 * chosen name order or by person ID, then consecutive rows with the same person ID are merged
 * while each due date is compared with today's date in the repository's time zone. For the overdue
 * sort the merged list is then re-sorted in memory by the counts. Repository data changes and
 * expiry both call unregisterObserver while the loader's observer is registered.
 */
package com.calrirel.android.coursemanagement;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import com.calrirel.android.appstate.DatabaseHelper;
import com.calrirel.android.coursestatus.CourseSortOrder;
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

public class ManagerCourseAssignmentLoader extends
        ListBasedLoader<MgrCourse, MgrCourseRepository, CourseAssignmentRow2, CourseAssignmentList2> {
    /**
     * Both are rebuilt from bundle ordinals in the constructor and in restoreState.
     */
    private CourseSortOrder sortOrder;
    private SortOrder sortDirection;
    /**
     * Unregisters on a repository data change without logging.
     */
    private final Observer refreshObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            unregisterObserver();
        }
    };
    private final Observer loggingObserver;

    public ManagerCourseAssignmentLoader(Context context, Bundle args) {
        super(context, args, MgrCourseRepository.getInstance());
        sortOrder = CourseSortOrder.values()[args.getInt("sort_order")];
        sortDirection = SortOrder.values()[args.getInt("sort_direction")];
        // Logs the changed observable's name, or its class name, only at verbose level, then
        // unregisters in every case.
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
     * Business-unit arguments plus the sort order and direction ordinals the constructor reads
     * back.
     */
    public static Bundle createArguments(String businessUnitId, CourseSortOrder sortOrder,
            SortOrder sortDirection, boolean forceRefresh) {
        Bundle args = BusinessUnitLoader.createArguments(businessUnitId, forceRefresh, false);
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
        // Observers are added after the base registration and removed in reverse order before the
        // base unregistration.
        super.onObserverRegistered();
        repository.addExpiryObserver(loggingObserver);
        repository.addDataObserver(refreshObserver);
    }

    @Override
    protected void onObserverUnregistered() {
        repository.removeDataObserver(refreshObserver);
        repository.removeExpiryObserver(loggingObserver);
        super.onObserverUnregistered();
    }

    /**
     * Orders by overdue count, then upcoming count, then first and last name ignoring case. For
     * example, rows with overdue counts 2 and 1 compare as 1, while equal overdue counts with
     * upcoming counts 0 and 3 compare as -1.
     */
    private static int compareByDueDate(CourseAssignmentRow2 o1, CourseAssignmentRow2 o2) {
        if (o1.overdueCount > o2.overdueCount) {
            return 1;
        }
        if (o1.overdueCount < o2.overdueCount) {
            return -1;
        }
        if (o1.upcomingCount > o2.upcomingCount) {
            return 1;
        }
        if (o1.upcomingCount < o2.upcomingCount) {
            return -1;
        }
        int result = o1.firstName.compareToIgnoreCase(o2.firstName);
        if (result == 0) {
            result = o1.lastName.compareToIgnoreCase(o2.lastName);
        }
        return result;
    }

    @Override
    protected CourseAssignmentList2 buildResult(SyncStatus status,
            List<CourseAssignmentRow2> result) {
        return new CourseAssignmentList2(status, result);
    }

    @Override
    protected CourseAssignmentList2 buildCachedResult(SyncStatus syncStatus) {
        final String sortDirectionSql = sortDirection == SortOrder.ASC ? "ASC" : "DESC";
        String sql;
        // Name sorts order the query itself; BY_NUMBER_OVERDUE orders by person ID only so each
        // person's rows sit together for merging, and its final order comes from the in-memory
        // sort below.
        if (sortOrder == CourseSortOrder.BY_FIRST_LAST) {
            sql = "SELECT * FROM mgr_course_assignments ORDER BY "
                    + AssignmentTable.personFirstNameColumn + " COLLATE NOCASE " + sortDirectionSql
                    + ", " + AssignmentTable.personLastNameColumn + " COLLATE NOCASE "
                    + sortDirectionSql;
        } else if (sortOrder == CourseSortOrder.BY_LAST_FIRST) {
            sql = "SELECT * FROM mgr_course_assignments ORDER BY "
                    + AssignmentTable.personLastNameColumn + " COLLATE NOCASE " + sortDirectionSql
                    + ", " + AssignmentTable.personFirstNameColumn + " COLLATE NOCASE "
                    + sortDirectionSql;
        } else if (sortOrder == CourseSortOrder.BY_NUMBER_OVERDUE) {
            sql = "SELECT * FROM mgr_course_assignments ORDER BY "
                    + AssignmentTable.personIdColumn + " COLLATE NOCASE " + sortDirectionSql;
        } else {
            // Any other sort order issues no ORDER BY, so rows come back in whatever order the
            // database returns.
            sql = "SELECT * FROM mgr_course_assignments";
        }
        List<CourseAssignmentRow2> result = DatabaseHelper.rawQuery(sql,
                new DatabaseHelper.CursorMapper<List<CourseAssignmentRow2>>() {
                    @SuppressLint("DefaultLocale")
                    @Override
                    public List<CourseAssignmentRow2> map(Cursor cursor) {
                        List<CourseAssignmentRow2> list = new ArrayList<CourseAssignmentRow2>();
                        // Today's date in the repository's time zone; Calendar.MONTH is
                        // zero-based, hence the plus one.
                        Calendar localDate = Calendar.getInstance(repository
                                .getTimeZone());
                        final int year = localDate.get(Calendar.YEAR);
                        final int month = localDate.get(Calendar.MONTH) + 1;
                        final int day = localDate.get(Calendar.DAY_OF_MONTH);
                        // Zero-padded to four, two and two digits, so string comparison with due
                        // dates in the same layout follows calendar order.
                        String localDateStr = String.format("%04d-%02d-%02d", year, month, day);
                        if (cursor.moveToFirst()) {
                            CourseAssignmentColumns columns = new CourseAssignmentColumns(cursor);
                            CourseAssignmentRow2 currentRow = null;
                            int dueDateIndex = cursor.getColumnIndex(AssignmentTable.dueDateColumn.name);
                            // Consecutive rows of the same person are merged into one entry
                            do {
                                // A new entry starts only when the person ID differs from the
                                // previous row's, so a person's rows merge only when they are
                                // consecutive.
                                if (currentRow == null
                                        || !cursor.getString(columns.idColumn).equals(
                                                currentRow.userId)) {
                                    currentRow = new CourseAssignmentRow2(cursor, columns);
                                    list.add(currentRow);
                                }
                                String dueDateStr = cursor.getString(dueDateIndex);
                                // A due date earlier than today counts as overdue; a date equal to
                                // today's string or later counts as upcoming.
                                if (dueDateStr.compareTo(localDateStr) < 0) {
                                    currentRow.overdueCount += 1;
                                } else {
                                    currentRow.upcomingCount += 1;
                                }
                            } while (cursor.moveToNext());
                        }
                        return list;
                    }
                });
        // The counts exist only after merging, so this sort runs in memory; the descending branch
        // negates the comparator to reverse the order.
        if (sortOrder == CourseSortOrder.BY_NUMBER_OVERDUE) {
            if (sortDirection == SortOrder.ASC) {
                Collections.sort(result, new Comparator<CourseAssignmentRow2>() {
                    @Override
                    public int compare(CourseAssignmentRow2 o1, CourseAssignmentRow2 o2) {
                        return compareByDueDate(o1, o2);
                    }
                });
            } else {
                Collections.sort(result, new Comparator<CourseAssignmentRow2>() {
                    @Override
                    public int compare(CourseAssignmentRow2 o1, CourseAssignmentRow2 o2) {
                        return -compareByDueDate(o1, o2);
                    }
                });
            }
        }
        return new CourseAssignmentList2(syncStatus, result);
    }
}
