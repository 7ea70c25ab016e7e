/*
 * Counts locally cached employee courses whose due date is today or later, and returns the number
 * in a LoadResult built from the snapshot's result. The count query runs only once the snapshot
 * reports itself filled. Until then the result carries the snapshot result alone, and this method
 * never sets its count.
 */
package com.calrirel.android.counts;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.calrirel.android.business.Business2;
import com.calrirel.android.course.CourseBinder;
import com.calrirel.android.course.EmpCourseRepository;
import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.datamodel2.common.ResultSnapshot;
import com.calrirel.android.loader.DatabaseLoader;
import com.calrirel.android.loader.LoadResult;
import com.calrirel.android.logging.DateHelper;

/**
 * Counter for employee courses that are due today or later.
 */
public class CourseCountLoader2 extends DatabaseLoader<Business2, LoadResult>
{
	public CourseCountLoader2(Context context, Bundle args)
	{
		super(context, EmpCourseRepository.getInstance(), args);
	}


	@Override
	protected LoadResult buildResult(SQLiteDatabase db, ResultSnapshot snapshot)
	{
		LoadResult ret = new LoadResult(snapshot.result);

		if (snapshot.filled)
		{
			// format current date
			String currentDate = DateHelper.todayYmd();

			// build the query
			StringBuilder s = new StringBuilder();
			// DISTINCT on the id column counts each course id once, even if it appears in several
			// rows.
			s.append("SELECT COUNT(DISTINCT ");
				s.append(IdTable.idColumn.name);
			s.append(") AS COUNT FROM ");
				s.append("emp_course");
			s.append(" WHERE ");
				s.append(CourseBinder.dueDateColumn.name);
			// This is the only placeholder in the query. It receives today's date, so courses due
			// earlier are left out.
			s.append(">=?");

			// and the corresponding count
			Cursor cursor = db.rawQuery(s.toString(), new String[] { currentDate });
			try
			{
				// return the count of matching courses cached locally
				ret.count = cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndex("COUNT")) : 0;
			}
			finally
			{
				cursor.close();
			}
		}

		return ret;
	}
}
