/*
 * Loader for a single manager course, identified by key, whose assignments are ordered by a chosen
 * sort field and direction. createArguments encodes both enums as ordinals in the Bundle, and the
 * constructor and restoreArgs decode them the same way. fetchEntity wraps the repository's current
 * snapshot in a holder. Only when that snapshot is FILLED does it read the course row from the
 * local "mgr_course" table.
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

public class MgrCourseLoader extends RepositoryLoader<MgrCourse, MgrCourseRepository, MgrCourseAssignmentHolder> {
    public MgrCourseLoader(Context context, Bundle extras) {
        super(context, extras, MgrCourseRepository.getInstance());
        // A missing key makes getInt return 0, which selects the first constant. An ordinal
        // outside the enum's range throws. Reordering either enum's constants changes what a saved
        // Bundle decodes to.
        sortOrder = CourseSortOrder.values()[extras.getInt("sort_order")];
        sortDirection = SortOrder.values()[extras.getInt("sort_direction")];
    }

    static public Bundle createArguments(String courseKey, CourseSortOrder order, SortOrder direction) {
        Bundle args = SingleEntityLoader.createArgs(courseKey);
        args.putInt("sort_order", order.ordinal());
        args.putInt("sort_direction", direction.ordinal());
        return args;
    }

    @Override
    public void restoreArgs(Bundle extras) {
        super.restoreArgs(extras);
        // This decoding repeats the constructor's, so a restored loader sorts exactly as the
        // original one did.
        sortOrder = CourseSortOrder.values()[extras.getInt("sort_order")];
        sortDirection = SortOrder.values()[extras.getInt("sort_direction")];
    }

    private CourseSortOrder sortOrder;
    private SortOrder sortDirection;

    @Override
    protected MgrCourseAssignmentHolder fetchEntity(String key, RefreshTrigger refreshTrigger) {
        ResultSnapshot snapshot = repository.getSnapshot();
        RepositoryStatus status = snapshot.status;
        MgrCourseAssignmentHolder holder = new MgrCourseAssignmentHolder(snapshot.result);

        // For any other status the holder keeps only the snapshot result, with no course and
        // without being marked not found.
        if (status == RepositoryStatus.FILLED) {
            DatabaseHelper dbHelper = DatabaseHelper.getInstance();
            SQLiteDatabase db = dbHelper.getReadableDatabase();

            try {
                // A null projection returns every column, and the key is bound as a selection
                // argument rather than concatenated into the SQL.
                Cursor cursor = db.query("mgr_course", null, IdTable.idColumn +"=?", new String[] { key }, null, null, null);
                MgrCourseCursor cursorColumns = MgrCourseTable.instance.loadCache(cursor);

                try {
                    // Only the first matching row is used; zero rows marks the holder not found.
                    if (cursor.moveToFirst())
                        holder.course = new MgrCourse(db, cursor, cursorColumns, sortOrder, sortDirection);
                    else
                        holder.setNotFound();

                } finally {
                    // The nested finally blocks close the cursor before the helper, even if
                    // building the MgrCourse throws.
                    cursor.close();
                }
            }
            finally {
                dbHelper.close();
            }
        }
        return holder;
    }


}
