/*
 * Loads one person's completed course list for display, sorted by course title or completion date.
 * Sort settings come from the argument bundle, both at construction and when arguments are
 * restored. fetchEntity first takes the repository snapshot and queries the database only when
 * that snapshot is filled, joining assignments to their courses and keeping rows completed on or
 * after the repository's window start. The result's group takes the person's name from the first
 * row and holds one entry per row; with no rows the result is marked not found.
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

public class CompletedCourseLoader extends RepositoryLoader<MgrCompletedCourse, MgrCompletedCourseRepository2, CompletedCourseResult> {
    /**
     * Set in the constructor and again in restoreArgs from the ordinals that buildArguments
     * stores.
     */
    private CourseSortOrder sortOrder;
    private SortOrder sortDirection;

    public CompletedCourseLoader(Context context, Bundle args) {
        super(context, args, MgrCompletedCourseRepository2.getInstance());
        // getInt yields 0 for a missing key, so absent arguments pick the first constant of each
        // enum; an ordinal past the end of the enum throws.
        sortOrder = CourseSortOrder.values()[args.getInt("sort_order")];
        sortDirection = SortOrder.values()[args.getInt("sort_direction")];
    }

    public static Bundle buildArguments(String courseId, CourseSortOrder order, SortOrder direction) {
        // The id goes into the bundle through SingleEntityLoader's helper and reaches fetchEntity
        // as its id argument; the sort choices are stored as enum ordinals.
        Bundle result = SingleEntityLoader.createArgs(courseId);
        result.putInt("sort_order", order.ordinal());
        result.putInt("sort_direction", direction.ordinal());
        return result;
    }

    @Override
    public void restoreArgs(Bundle args) {
        // Re-reads the sort settings so a restored loader sorts as it did before.
        super.restoreArgs(args);
        sortOrder = CourseSortOrder.values()[args.getInt("sort_order")];
        sortDirection = SortOrder.values()[args.getInt("sort_direction")];
    }

    @Override
    protected CompletedCourseResult fetchEntity(String personId, RefreshTrigger trigger) {
        ResultSnapshot snap = repository.getSnapshot();
        RepositoryStatus status = snap.status;
        // The result starts with the snapshot's sync status, so when the repository is not filled
        // it is returned with group still null and no query run.
        final CompletedCourseResult result = new CompletedCourseResult(snap.result);
        if (status == RepositoryStatus.FILLED) {
            final DatabaseHelper dh = DatabaseHelper.getInstance();
            SQLiteDatabase db = dh.getReadableDatabase();
            try {
                final String orderClause;
                {
                    // Both sort keys use the same direction: BY_COMPLETED_DATE with DESC orders by
                    // completion date descending, then by case-insensitive title descending for
                    // equal dates.
                    final String order = sortDirection == SortOrder.ASC ? " ASC" : " DESC";
                    switch (sortOrder) {
                        case BY_COURSE_TITLE:
                            orderClause = " ORDER BY " + MgrCourseTableBase.titleColumn + " COLLATE NOCASE" + order + ", " + CompletedCourseTable.courseCompletionDateColumn + order;
                            break;
                        case BY_COMPLETED_DATE:
                            orderClause = " ORDER BY " + CompletedCourseTable.courseCompletionDateColumn + order + ", " + MgrCourseTableBase.titleColumn + " COLLATE NOCASE" + order;
                            break;
                        // Any other sort order adds no ORDER BY, leaving row order to SQLite.
                        default:
                            orderClause = "";
                    }
                }

                // The id passed to fetchEntity is matched against the person id column, and the
                // repository's window start is the lower bound for the completion date, compared
                // as text.
                final Cursor c = db.rawQuery("SELECT "
                        + AssignmentTable.personFirstNameColumn
                        + ", " + AssignmentTable.personLastNameColumn
                        + ", " + CompletedCourseTable.courseCompletionDateColumn
                        + ", mgr_completed_course." + IdTable.idColumn
                        + ", " + MgrCourseTableBase.titleColumn
                        + ", " + MgrCourseTableBase.descriptionColumn
                        + ", " + MgrCourseTableBase.hasTestColumn
                        + " FROM mgr_completed_course_assignments"
                        + " JOIN mgr_completed_course ON mgr_completed_course_assignments." + AssignmentTable.courseIdColumn + "=mgr_completed_course." + IdTable.idColumn
                        + " WHERE " + AssignmentTable.personIdColumn + " =? AND " + CompletedCourseTable.courseCompletionDateColumn + " >=? "
                        + orderClause, new String[] { personId, repository.getWindowStart() });

                // Indexes are resolved once before the loop so each row is read by position.
                final CompletedCourseEntryColumns cols = new CompletedCourseEntryColumns(c);
                try {
                    if (c.moveToFirst()) {
                        // The person's name is taken from the first row only; the loop then adds
                        // every row, the first one included.
                        result.group = new MgrAssignmentGroup(personId,
                                c.getString(c.getColumnIndex(AssignmentTable.personFirstNameColumn.name)),
                                c.getString(c.getColumnIndex(AssignmentTable.personLastNameColumn.name)),
                                new ArrayList<CompletedCourseEntry>());
                        do {
                            result.group.items.add(new CompletedCourseEntry(c, cols));
                        } while (c.moveToNext());
                    } else {
                        // An empty result set marks the result not found instead of leaving an
                        // empty group.
                        result.setNotFound();
                    }
                } finally {
                    // The cursor is closed even if building an entry throws.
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
