/*
 * Counts incomplete course assignments whose due date is before the date DateHelper gives for
 * offset 0 in the current business's time zone. The query runs only when the snapshot is filled
 * and a job is present. lastLearnMode, read from LearnModeAwareLoader, decides whether assignment
 * rows or distinct courses are counted.
 */
package com.calrirel.android.manager.loaders;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.business.Business2;
import com.calrirel.android.coursemanagement.AssignmentTable;
import com.calrirel.android.coursestatus.CourseResult;
import com.calrirel.android.datamodel2.common.ResultSnapshot;
import com.calrirel.android.logging.DateHelper;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.loader.LoadResult;

import java.util.TimeZone;

public class OverdueCourseCountLoader extends LearnModeAwareLoader {

    public OverdueCourseCountLoader(Context context, Bundle args) {
        super(context, args);
    }

    @Override
    protected LoadResult buildResult(SQLiteDatabase db, ResultSnapshot snapshot) {
        final LoadResult result = new LoadResult(snapshot);
        if (snapshot.filled) {
            final Business2 business = UserContextManager.getManagerContext().getJob();
            if (business != null) {
                final TimeZone timeZone = business.getTimeZone();
                // Due dates strictly below this string count, so an assignment due on this date
                // itself is not included.
                final String date = DateHelper.formatDayOffset(timeZone, 0);
                // In BY_ASSIGNMENT_MODE every assignment row with a course id is counted. In any
                // other mode DISTINCT collapses repeats, so one course assigned to three people
                // counts as 3 or as 1. The Complete ordinal is written into the SQL, so reordering
                // CourseResult changes which rows match.
                final Cursor c = db.rawQuery("SELECT COUNT(" +
                                (lastLearnMode.get() == PmPreferences.LearnMode.BY_ASSIGNMENT_MODE ? "" : "DISTINCT ") +
                                AssignmentTable.courseIdColumn + ") AS COUNT FROM " +
                                "mgr_course_assignments" + " WHERE " +
                                AssignmentTable.dueDateColumn + "<? AND " +
                                AssignmentTable.courseStatusColumn + "!=" +
                                CourseResult.Complete.ordinal(),
                        new String[] { date });
                try {
                    // Falls back to 0 when no row comes back; the finally block closes the cursor
                    // even if reading fails.
                    result.count = c.moveToFirst() ? c.getInt(c.getColumnIndex("COUNT")) : 0;
                } finally {
                    c.close();
                }
            }
        }

        return result;
    }
}
