/*
 * Counts course assignments that are due within the home window and not yet complete, for the
 * business selected in the course repository. The window starts at midnight today in the
 * business's time zone and ends at midnight windowDays days later. The start is inclusive and the
 * end is exclusive, and both bounds are passed to the query as bound arguments. The learn mode
 * recorded by LearnModeAwareLoader decides whether every matching assignment row is counted or
 * each course is counted once.
 */
package com.calrirel.android.manager.loaders;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.calrirel.android.datamodel2.common.ResultSnapshot;
import com.calrirel.android.logging.DateHelper;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.loader.LoadResult;
import com.calrirel.android.business.Business2;
import com.calrirel.android.coursemanagement.AssignmentTable;
import com.calrirel.android.coursestatus.CourseResult;

import java.util.Calendar;
import java.util.TimeZone;

public class CourseAssignmentCountLoader
    extends LearnModeAwareLoader
{
	public CourseAssignmentCountLoader(Context context, Bundle arguments)
	{
		super(context, arguments);
	}

    @Override
	protected LoadResult buildResult(SQLiteDatabase database, ResultSnapshot snapshot)
	{
	    LoadResult result = new LoadResult(snapshot);

        // If the snapshot is not filled or no business is selected, no query runs and count keeps
        // whatever value LoadResult gave it.
        if (snapshot.filled) {
            Business2 business = source.getSelector();

            if (business != null) {
                String startDate;
                String endDate;
                TimeZone timeZone = business.getTimeZone();
                Calendar calendar = Calendar.getInstance(timeZone);

                // Zeroing the time fields turns the current time into midnight of today in the
                // business's zone, so the window starts on a day boundary; with windowDays 7 it
                // covers today and the next six days.
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);

                startDate = DateHelper.formatDateInZone(calendar.getTime(), timeZone);
                calendar.add(Calendar.DATE, windowDays.get());
                endDate = DateHelper.formatDateInZone(calendar.getTime(), timeZone);

                // In BY_ASSIGNMENT_MODE a course with three open assignments adds three; in any
                // other mode COUNT(DISTINCT) makes it add one.
                Cursor cursor = database.rawQuery(
                    "SELECT COUNT(" + (lastLearnMode.get() == PmPreferences.LearnMode.BY_ASSIGNMENT_MODE ? "" : "DISTINCT ") + AssignmentTable.courseIdColumn +
                        ") AS COUNT FROM " +
                        "mgr_course_assignments" +
                        " WHERE " +
                        AssignmentTable.dueDateColumn +
                        ">=? AND " +
                        AssignmentTable.dueDateColumn +
                        "<? AND " +
                        AssignmentTable.courseStatusColumn +
                        "!=" +
                        CourseResult.Complete.ordinal(),
                    new String[]{ startDate, endDate });

                try {
                    result.count = cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndex("COUNT")) : 0;
                } finally {
                    cursor.close();
                }
            }
        }
		return result;
	}
}
