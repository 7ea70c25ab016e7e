/*
 * Counts the distinct emp_course ids whose due date is before today's date. The count is returned
 * inside a LoadResult that also carries the snapshot's sync status. The DatabaseLoader base
 * supplies the database and the snapshot, and is constructed against EmpCourseRepository.
 */
package com.calrirel.android.counts;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.calrirel.android.business.Business2;
import com.calrirel.android.course.CourseBinder;
import com.calrirel.android.course.EmpCourseRepository;
import com.calrirel.android.loader.DatabaseLoader;
import com.calrirel.android.loader.LoadResult;
import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.datamodel2.common.ResultSnapshot;
import com.calrirel.android.logging.DateHelper;

public class CourseCountLoader extends DatabaseLoader<Business2, LoadResult>
{
    public CourseCountLoader(Context context, Bundle args)
    {
        super(context, EmpCourseRepository.getInstance(), args);
    }

    @Override
    protected LoadResult buildResult(SQLiteDatabase db, ResultSnapshot filter)
    {
        LoadResult result = new LoadResult(filter.result);
        // Only a filled snapshot runs the query; otherwise count is left as the LoadResult
        // constructor sets it.
        if (filter.filled) {
            final String now = DateHelper.todayYmd();

            // The comparison is strict against the bound today value, so a row due today is not
            // counted.
            String sql = "SELECT COUNT(DISTINCT "+IdTable.idColumn.name+") AS COUNT"+
                    " FROM emp_course"+
                    " WHERE "+ CourseBinder.dueDateColumn.name+"<?"
                    ;
            Cursor cursor = db.rawQuery(sql, new String[] { now });
            try {
                // COUNT without GROUP BY returns one row, but an empty cursor is still mapped to
                // 0.
                result.count = cursor.moveToFirst() ?
                        cursor.getInt(cursor.getColumnIndex("COUNT")) : 0;
            } finally {
                cursor.close();
            }
        }
        return result;
    }
}
