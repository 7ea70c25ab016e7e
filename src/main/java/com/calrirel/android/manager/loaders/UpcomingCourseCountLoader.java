/*
 * Counts incomplete course assignments whose due date is on or after the date DateHelper gives for
 * windowDays in the current business's time zone. The query runs only when the snapshot is filled
 * and a job exists. lastLearnMode, read from LearnModeAwareLoader, picks between counting
 * assignment rows and counting distinct courses.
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
import com.calrirel.android.loader.LoadResult;
import com.calrirel.android.logging.DateHelper;
import com.calrirel.android.logging.PmPreferences;

import java.util.TimeZone;

public class UpcomingCourseCountLoader extends LearnModeAwareLoader {

    public UpcomingCourseCountLoader(Context context, Bundle args) {
        super(context, args);
    }

    @Override
    protected LoadResult buildResult(SQLiteDatabase db, ResultSnapshot snapshot) {
        final LoadResult result = new LoadResult(snapshot);
        if (snapshot.filled) {
            final Business2 business = UserContextManager.getManagerContext().getJob();
            if (business != null) {
                final TimeZone timeZone = business.getTimeZone();
                // The offset is windowDays and the comparison below is >=, whereas the overdue
                // count uses offset 0 with <.
                final String date = DateHelper.formatDayOffset(timeZone, windowDays.get());
                // BY_ASSIGNMENT_MODE counts each assignment row, while other modes count each
                // course once through DISTINCT; for example, one course assigned to four people
                // gives 4 or 1. The Complete ordinal is embedded in the SQL, so the order of
                // CourseResult matters.
                final Cursor c = db.rawQuery("SELECT COUNT(" +
                                (lastLearnMode.get() == PmPreferences.LearnMode.BY_ASSIGNMENT_MODE ? "" : "DISTINCT ") +
                                AssignmentTable.courseIdColumn + ") AS COUNT FROM " +
                                "mgr_course_assignments" + " WHERE " +
                                AssignmentTable.dueDateColumn + ">=? AND " +
                                AssignmentTable.courseStatusColumn + "!=" +
                                CourseResult.Complete.ordinal(),
                        new String[] { date });
                try {
                    // When no row is returned the count is 0, and the cursor is closed in the
                    // finally block either way.
                    result.count = c.moveToFirst() ? c.getInt(c.getColumnIndex("COUNT")) : 0;
                } finally {
                    c.close();
                }
            }
        }

        return result;
    }
}
