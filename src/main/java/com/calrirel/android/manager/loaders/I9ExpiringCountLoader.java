/*
 * Counts rows in mgr_i9_status whose status lacks the ACTIVE_E_VERIFY_CASE bit and whose
 * complete-by date falls on or after the day that ends the home window. The count comes from a
 * single query, run only when the snapshot is filled and a business is selected; otherwise count
 * stays unset and position stays 0.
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

public class I9ExpiringCountLoader
	extends HomeWindowLoader<CountedResult>
{
	public I9ExpiringCountLoader(Context context, Bundle arguments)
	{
		super(context, I9StatusManager.getInstance(), arguments);
	}

	@Override
	protected CountedResult buildResult(SQLiteDatabase db, ResultSnapshot snapshot)
	{
		CountedResult result = new CountedResult(snapshot);

		// position is always 0 for this loader; it is set before the filled check so it holds even
		// when no query runs.
		result.position = 0;
		if (snapshot.filled) {
			Business2 business = source.getSelector();

			if (business != null) {
				int days = windowDays.get();
				Calendar calendar = Calendar.getInstance(business.getTimeZone());
				String startDate;

				// Midnight today in the business's zone plus windowDays days gives the lower
				// bound, and there is no upper bound; with windowDays 1 the count starts at
				// tomorrow.
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				calendar.add(Calendar.DATE, days);
				startDate = DateUtils.formatDate(calendar.getTime());

				// The bitwise AND with the mask is 0 only when that bit is clear, so rows with an
				// active case are left out.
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
							">=?",
						new String[]{ startDate });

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
