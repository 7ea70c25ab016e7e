/*
 * Counts pending time-off requests for the current business that start within a window of whole
 * days beginning at today's midnight in the business time zone. buildResult formats the window's
 * start and end and runs one count query against the TimeOffRequestRepository instance. It does so
 * only when the snapshot is filled and the manager context has a current job, and stores the
 * figure in the result's count.
 */
package com.calrirel.android.manager.loaders;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.business.Business2;
import com.calrirel.android.datamodel2.common.RequestStatus;
import com.calrirel.android.datamodel2.common.ResultSnapshot;
import com.calrirel.android.loader.LoadResult;
import com.calrirel.android.shiftoffer.TimeOffRequestTable;
import com.calrirel.android.shiftoffer.TimeOffRequestRepository;
import com.calrirel.android.appstate.DateUtils;

import java.util.Calendar;

public class TimeOffRangeCountLoader extends HomeWindowLoader<LoadResult> {
    public TimeOffRangeCountLoader(Context context, Bundle args) {
        super(context, TimeOffRequestRepository.getInstance(), args);
    }

    @Override
    protected LoadResult buildResult(SQLiteDatabase db, ResultSnapshot snapshot) {
        final LoadResult result = new LoadResult(snapshot);

        if (snapshot.filled){
            final Business2 curBiz = UserContextManager.getManagerContext().getJob();
            if (curBiz != null){
                final int numDays = windowDays.get();

                final Calendar calendar = Calendar.getInstance(curBiz.getTimeZone());
                // Zeroing the time fields starts the range at midnight today, so requests starting
                // earlier today than the current time are still inside it.
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                // Formatted before the add below, because add mutates the same calendar that
                // endDate is read from.
                String startDate = DateUtils.formatDateTime(calendar.getTime());

                // The range is half-open: the start is inclusive and the end is exclusive.
                // windowDays 5 covers today plus four more days; windowDays 0 makes start equal
                // end, so nothing matches and the count is 0.
                calendar.add(Calendar.DAY_OF_MONTH, numDays);
                String endDate = DateUtils.formatDateTime(calendar.getTime());

                // COUNT of PERSON_ID counts every request row with a non-null person, not distinct
                // people. The Pending ordinal is written into the SQL, so RequestStatus order
                // matters. Arguments bind as selector id, start, end.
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
                        "? AND " +
                        com.calrirel.android.shiftoffer.ShiftOfferTable.START_DATE_LOCAL +
                        "<" +
                        "?",
                        new String[] { curBiz.getSelectorId(), startDate, endDate });
                try{
                    // With no row the count falls back to 0; the finally block closes the cursor
                    // even if reading throws.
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
