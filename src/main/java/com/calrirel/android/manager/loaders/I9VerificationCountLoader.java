/*
 * Fills two numbers from mgr_i9_status. count holds rows without the ACTIVE_E_VERIFY_CASE bit
 * whose complete-by date lies between midnight today and midnight windowDays days later. position
 * holds every row with that bit set, whatever its date. Both queries run only when the snapshot is
 * filled and a business is selected.
 */
package com.calrirel.android.manager.loaders;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.calrirel.android.appstate.DateUtils;
import com.calrirel.android.datamodel2.common.ResultSnapshot;
import com.calrirel.android.loader.CountedResult;
import com.calrirel.android.business.Business2;
import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.i9.I9Status;
import com.calrirel.android.i9.I9StatusManager;
import com.calrirel.android.i9.I9Table;

import java.util.Calendar;

public class I9VerificationCountLoader
	extends HomeWindowLoader<CountedResult>
{
	public I9VerificationCountLoader(Context context, Bundle arguments)
	{
		super(context, I9StatusManager.getInstance(), arguments);
	}

	@Override
	protected CountedResult buildResult(SQLiteDatabase db, ResultSnapshot snapshot)
	{
		CountedResult result = new CountedResult(snapshot);

		if (snapshot.filled) {
			Business2 business = source.getSelector();

			if (business != null) {
				int days = windowDays.get();
				Calendar calendar = Calendar.getInstance(business.getTimeZone());
				String startDate;
				String endDate;

				// The start is inclusive and the end exclusive, so with windowDays 1 only rows due
				// today are counted. I9ExpiringCountLoader's range begins at the same bound where
				// this one ends.
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);

				startDate = DateUtils.formatDate(calendar.getTime());
				calendar.add(Calendar.DATE, days);
				endDate = DateUtils.formatDate(calendar.getTime());

				Cursor cursor =
					db.rawQuery(
						"SELECT COUNT(" +
							IdTable.idColumn +
							") AS COUNT FROM " +
							"mgr_i9_status" +
							" WHERE " +
							I9Table.STATUS +
							" & " +
							I9Status.ACTIVE_E_VERIFY_CASE.getMask() +
							"=0 AND " +
							I9Table.COMPLETE_BY_DATE +
							">=? AND " +
							I9Table.COMPLETE_BY_DATE +
							"<?",
						new String[]{ startDate, endDate });

				try {
					result.count = cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndex("COUNT")) : 0;
				} finally {
					cursor.close();
				}

				// This query has no date bound and no arguments, so position counts active cases
				// across the whole table; the cursor variable is reused once the first cursor is
				// closed.
				cursor = db.rawQuery(
					"SELECT COUNT(" + IdTable.idColumn + ") AS COUNT FROM " + "mgr_i9_status" + " WHERE " + I9Table.STATUS + " & " +
						I9Status.ACTIVE_E_VERIFY_CASE.getMask() + "!=0", null);
				try {
					result.position = cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndex("COUNT")) : 0;
				} finally {
					cursor.close();
				}
			}
		}
		return result;
	}
}
