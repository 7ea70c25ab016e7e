/*
 * Loads one completed course by ID from the local database, provided the repository holds data. It
 * takes one snapshot of the repository so the returned status and the decision to query agree,
 * then reads the row and builds the course with the chosen sort order, direction and the
 * repository's window start. Sort settings travel as enum ordinals in the argument bundle.
 */
package com.calrirel.android.coursemanagement;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.calrirel.android.appstate.DatabaseHelper;
import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.coursestatus.CourseSortOrder;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.RepositoryLoader;
import com.calrirel.android.datamodel2.common.RepositoryStatus;
import com.calrirel.android.datamodel2.common.ResultSnapshot;
import com.calrirel.android.datamodel2.common.SingleEntityLoader;
import com.calrirel.android.datamodel2.common.SortOrder;

public class CourseAssignmentDetailLoader extends RepositoryLoader<MgrCompletedCourse, MgrCompletedCourseRepository2, AssignmentLoadResult> {
    private CourseSortOrder sortOrder;
    private SortOrder sortDirection;

    public CourseAssignmentDetailLoader(Context context, Bundle args) {
        super(context, args, MgrCompletedCourseRepository2.getInstance());
        // Ordinals written by createArguments; a missing key reads as 0, the first constant.
        sortOrder = CourseSortOrder.values()[args.getInt("sort_order")];
        sortDirection = SortOrder.values()[args.getInt("sort_direction")];
    }

    public static Bundle createArguments(String assignmentId, CourseSortOrder sortOrder,
            SortOrder sortDirection) {
        Bundle args = SingleEntityLoader.createArgs(assignmentId);
        args.putInt("sort_order", sortOrder.ordinal());
        args.putInt("sort_direction", sortDirection.ordinal());
        return args;
    }

    @Override
    public void restoreArgs(Bundle args) {
        super.restoreArgs(args);
        sortOrder = CourseSortOrder.values()[args.getInt("sort_order")];
        sortDirection = SortOrder.values()[args.getInt("sort_direction")];
    }

    @Override
    protected AssignmentLoadResult fetchEntity(String idOrCode, RefreshTrigger trigger) {
        ResultSnapshot snapshot = repository.getSnapshot();
        RepositoryStatus status = snapshot.status;
        AssignmentLoadResult result = new AssignmentLoadResult(snapshot.result);

        // Only a filled repository is queried; otherwise the result keeps the snapshot's status
        // with a null assignment.
        if (status == RepositoryStatus.FILLED) {
            DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
            SQLiteDatabase dbh = databaseHelper.getReadableDatabase();
            try {
                Cursor cursor = dbh.query("mgr_completed_course", null,
                        IdTable.idColumn + "=?",
                        new String[] {idOrCode},
                        null, null, null);
                // Column indexes come from the cursor's columns, which are known before the first
                // move.
                CompletedCourseRow cachedColumns = MgrCompletedCourseTable2.INSTANCE.loadCache(cursor);
                try {
                    if (cursor.moveToFirst()) {
                        result.assignment = new MgrCompletedCourse(dbh, cursor, cachedColumns,
                                sortOrder, sortDirection, repository.getWindowStart());
                    } else {
                        // No row with this ID marks the result as not found rather than leaving a
                        // silent null.
                        result.setNotFound();
                    }
                } finally {
                    cursor.close();
                }
            } finally {
                // The outer finally closes the helper even if the query or the course construction
                // throws.
                databaseHelper.close();
            }
        }
        return result;
    }
}
