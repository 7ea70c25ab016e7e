/*
 * Counts pending time-off requests for the current business that start on or after midnight a
 * given number of days ahead, in the business time zone. buildResult runs a single count query
 * against the TimeOffRequestRepository instance. It does so only when the snapshot is filled and
 * the manager context has a current job, and stores the figure in the result's count.
 */
package com.calrirel.android.manager.loaders;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.appstate.DateUtils;
import com.calrirel.android.business.Business2;
import com.calrirel.android.datamodel2.common.RequestStatus;
import com.calrirel.android.datamodel2.common.ResultSnapshot;
import com.calrirel.android.loader.LoadResult;
import com.calrirel.android.shiftoffer.TimeOffRequestTable;
import com.calrirel.android.shiftoffer.TimeOffRequestRepository;

import java.util.Calendar;

public class TimeOffFromDateCountLoader extends HomeWindowLoader<LoadResult> {
    public TimeOffFromDateCountLoader(Context context, Bundle args) {
        super(context, TimeOffRequestRepository.getInstance(), args);
    }

    @Override
    protected LoadResult buildResult(SQLiteDatabase db, ResultSnapshot snapshot) {
        final LoadResult result = new LoadResult(snapshot);

        if (snapshot.filled){
            final Business2 curBiz = UserContextManager.getManagerContext().getJob();
            if (curBiz != null){
                // windowDays, inherited from the base loader, is how many days ahead the cutoff
                // lies.
                final int numDays = windowDays.get();

                final Calendar calendar = Calendar.getInstance(curBiz.getTimeZone());
                // Truncating to midnight before adding windowDays makes the cutoff a whole day.
                // For example, windowDays 2 at any time today gives 00:00 two days later, so
                // requests starting at any hour of that day are counted.
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                calendar.add(Calendar.DAY_OF_MONTH, numDays);
                String startDate = DateUtils.formatDateTime(calendar.getTime());

                // COUNT of PERSON_ID skips rows where that column is null and counts each request
                // row, so one person with two pending requests adds 2. The column names come from
                // the shiftoffer ShiftOfferTable. The Pending ordinal is embedded in the SQL, so
                // the order of RequestStatus matters.
                final Cursor c = db.rawQuery("SELECT COUNT(" +
                        com.calrirel.android.shiftoffer.ShiftOfferTable.PERSON_ID + ") AS COUNT" +
                        " FROM " +
                        "mgr_time_off_request" +
                        " WHERE " +
                        com.calrirel.android.shiftoffer.ShiftOfferTable.BUSINESS_UNIT_ID +
                        "=? AND " +
                        com.calrirel.android.shiftoffer.ShiftOfferTable.STATUS +
                        "=" +
                        RequestStatus.Pending.ordinal() +
                        " AND " +
                        com.calrirel.android.shiftoffer.ShiftOfferTable.START_DATE_LOCAL +
                        ">=" +
                        "?",
                        new String[] { curBiz.getSelectorId(), startDate });
                try{
                    // Falls back to 0 if no row is returned; the finally block closes the cursor
                    // even when reading fails.
                    result.count = c.moveToFirst() ?
                            c.getInt(c.getColumnIndex("COUNT")) : 0;
                } finally{
                    c.close();
                }
            }
        }

        return result;
    }
}
