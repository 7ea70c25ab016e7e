/*
 * Loads the course assignment rows for the id given in its arguments, sorted by course title or
 * due date in either direction. Sort choices come from the argument bundle on construction and on
 * restore, and the database is queried only when the repository snapshot is filled. The query
 * joins mgr_course_assignments with mgr_course, aliasing the assignment id so it stays apart from
 * the course id, and each row becomes a CourseAssignmentRow in a group named after the first row's
 * person. With no rows the result is marked not found.
 */
package com.calrirel.android.coursemanagement;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.calrirel.android.coursestatus.CourseSortOrder;
import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.RepositoryLoader;
import com.calrirel.android.datamodel2.common.RepositoryStatus;
import com.calrirel.android.datamodel2.common.ResultSnapshot;
import com.calrirel.android.datamodel2.common.SingleEntityLoader;
import com.calrirel.android.datamodel2.common.SortOrder;
import com.calrirel.android.appstate.DatabaseHelper;

import java.util.ArrayList;

public class CourseLoader extends RepositoryLoader<MgrCourse, MgrCourseRepository, CourseResult> {
    private CourseSortOrder sortOrder;
    private SortOrder sortDirection;

    public CourseLoader(Context context, Bundle args) {
        super(context, args, MgrCourseRepository.getInstance());
        // Missing keys give ordinal 0 from getInt; values past the end of either enum throw.
        sortOrder = CourseSortOrder.values()[args.getInt("sort_order")];
        sortDirection = SortOrder.values()[args.getInt("sort_direction")];
    }

    public static Bundle buildArguments(String courseId, CourseSortOrder order, SortOrder direction) {
        // Sort choices travel as ordinals, so reordering either enum changes what stored bundles
        // decode to.
        Bundle result = SingleEntityLoader.createArgs(courseId);
        result.putInt("sort_order", order.ordinal());
        result.putInt("sort_direction", direction.ordinal());
        return result;
    }

    @Override
    public void restoreArgs(Bundle args) {
        // Keeps sorting the same after the loader is restored from saved arguments.
        super.restoreArgs(args);
        sortOrder = CourseSortOrder.values()[args.getInt("sort_order")];
        sortDirection = SortOrder.values()[args.getInt("sort_direction")];
    }

    @Override
    protected CourseResult fetchEntity(String courseId, RefreshTrigger trigger) {
        ResultSnapshot snap = repository.getSnapshot();
        RepositoryStatus status = snap.status;
        // Starts with the snapshot's sync status; if the repository is not filled this is returned
        // with group null and no query run.
        final CourseResult result = new CourseResult(snap.result);
        if (status == RepositoryStatus.FILLED) {
            final DatabaseHelper dh = DatabaseHelper.getInstance();
            SQLiteDatabase db = dh.getReadableDatabase();
            try {
                final String orderClause;
                {
                    // Example: BY_DUE_DATE with ASC puts the earliest due date first, breaking
                    // ties by case-insensitive title ascending; the zero-padded due date text
                    // makes this textual order follow the calendar.
                    final String order = sortDirection == SortOrder.ASC ? " ASC" : " DESC";
                    switch (sortOrder) {
                        case BY_COURSE_TITLE:
                            orderClause = " ORDER BY " + MgrCourseTableBase.titleColumn + " COLLATE NOCASE" + order + ", " + AssignmentTable.dueDateColumn + order;
                            break;
                        case BY_DUE_DATE:
                            orderClause = " ORDER BY " + AssignmentTable.dueDateColumn + order + ", " + MgrCourseTableBase.titleColumn + " COLLATE NOCASE" + order;
                            break;
                        // Other sort orders add no ORDER BY, leaving row order to SQLite.
                        default:
                            orderClause = "";
                    }
                }

                // The alias keeps the assignment id apart from mgr_course's own id in the result,
                // and the CourseColumns built below looks it up by the same name.
                final String aliasedAssignmentId = CourseColumns.assignmentColumnName();
                // The single placeholder is the loader's id, matched against the person id column
                // of the assignments.
                final Cursor c = db.rawQuery("SELECT "
                        + AssignmentTable.personFirstNameColumn
                        + ", " + AssignmentTable.personLastNameColumn
                        + ", " + AssignmentTable.dueDateColumn
                        + ", " + AssignmentTable.courseStatusColumn
                        + ", mgr_course_assignments." + IdTable.idColumn + " AS '" + aliasedAssignmentId + "'"
                        + ", " + MgrCourseTableBase.titleColumn
                        + ", " + MgrCourseTableBase.descriptionColumn
                        + ", " + MgrCourseTableBase.hasTestColumn
                        + ", " + MgrCourseTableBase.estimatedTimeColumn
                        + " FROM mgr_course_assignments"
                        + " JOIN mgr_course ON mgr_course_assignments." + AssignmentTable.courseIdColumn + "=mgr_course." + IdTable.idColumn
                        + " WHERE " + AssignmentTable.personIdColumn + "=?"
                        + orderClause, new String[] { String.valueOf(courseId) });
                // true makes CourseColumns look up the aliased assignment id.
                final CourseColumns cols = new CourseColumns(c, true);
                try {
                    if (c.moveToFirst()) {
                        // The first row supplies the person's name; the loop then adds every row,
                        // the first one included.
                        result.group = new MgrCompletedCourseGroup(courseId,
                                c.getString(c.getColumnIndex(AssignmentTable.personFirstNameColumn.name)),
                                c.getString(c.getColumnIndex(AssignmentTable.personLastNameColumn.name)),
                                new ArrayList<CourseAssignmentRow>());
                        do {
                            result.group.items.add(new CourseAssignmentRow(c, cols));
                        } while (c.moveToNext());
                    } else {
                        // An empty result set marks the result not found instead of leaving an
                        // empty group.
                        result.setNotFound();
                    }
                } finally {
                    // The cursor is closed even if building a row throws.
                    c.close();
                }
            } finally {
                // Runs after the cursor is closed, whether or not the query succeeded.
                dh.close();
            }

        }
        return result;
    }
}
