/*
 * Counts open shift offers for the current business whose shifts start within a window of whole
 * days beginning at today's midnight, and splits them into offers awaiting approval and the rest.
 * buildResult, run against the ShiftOfferRepository instance, counts open offers with a
 * recipient-accepted response pending approval. It then counts all open offers in the same window
 * and subtracts the first count. Queries run only when the snapshot is filled and a current job
 * exists; otherwise both ShiftOfferCounts fields stay zero.
 */
package com.calrirel.android.manager.loaders;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.appstate.DateUtils;
import com.calrirel.android.business.Business2;
import com.calrirel.android.datamodel2.common.ResultSnapshot;
import com.calrirel.android.g.shiftoffer.ShiftOfferRepository;
import com.calrirel.android.model.offer.ShiftOfferTable;
import com.calrirel.android.model.offer.ShiftTable;
import com.calrirel.android.notifications.ShiftOfferStatus;
import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.model.status.ShiftOfferResponseStatus;

import java.util.Calendar;

public class ShiftOfferRangeCountLoader extends HomeWindowLoader<ShiftOfferCounts> {
    public ShiftOfferRangeCountLoader(Context context, Bundle args) {
        super(context, ShiftOfferRepository.getInstance(), args);
    }

    @Override
    protected ShiftOfferCounts buildResult(SQLiteDatabase db, ResultSnapshot snapshot) {
        final ShiftOfferCounts result = new ShiftOfferCounts(snapshot);

        if (snapshot.filled) {
            final Business2 curBiz = UserContextManager.getManagerContext().getJob();
            if (curBiz != null) {
                // windowDays, inherited from the base loader, sets the window length in days.
                final int numDays = windowDays.get();

                final Calendar calendar = Calendar.getInstance(curBiz.getTimeZone());
                // Zeroing the time fields starts the window at midnight today in the business time
                // zone, so shifts earlier today than the current time still count.
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                // startDate must be formatted before the add below, because add changes this same
                // calendar.
                String startDate = DateUtils.formatDateTime(calendar.getTime());

                // The window is half-open: the start is inclusive and the end is exclusive. With
                // windowDays 7 it covers today and the next six days; with 0, start equals end and
                // both counts come out zero.
                calendar.add(Calendar.DAY_OF_MONTH, numDays);
                String endDate = DateUtils.formatDateTime(calendar.getTime());

                // DISTINCT keeps an offer with several responses awaiting approval at a count of
                // one. Ordinals of ShiftOfferStatus and ShiftOfferResponseStatus are embedded in
                // the SQL, so their enum order matters. Arguments bind in order: selector id,
                // start, end.
                final Cursor pendingCursor = db.rawQuery("SELECT COUNT(DISTINCT " +
                                ShiftOfferTable.shiftOfferIdColumn +
                                ") AS COUNT" +
                                " FROM " +
                                "mgr_shift_offer_response" +
                                " JOIN " +
                                "mgr_shift_offer" +
                                " ON " +
                                "mgr_shift_offer" +
                                "." +
                                IdTable.idColumn +
                                "=" +
                                ShiftOfferTable.shiftOfferIdColumn +
                                " WHERE " +
                                ShiftTable.BUSINESS_UNIT_ID +
                                "=? AND " +
                                "mgr_shift_offer" + "." + ShiftTable.STATUS + "=" + ShiftOfferStatus.OPEN.ordinal() +
                                " AND " +
                                "mgr_shift_offer_response" + "." + ShiftOfferTable.statusColumn + "=" +
                                ShiftOfferResponseStatus.RECIPIENT_ACCEPTED_PENDING_APPROVAL.ordinal() +
                                " AND " +
                                ShiftTable.SHIFT_START_DATE +
                                ">=" +
                                "? AND " +
                                ShiftTable.SHIFT_START_DATE +
                                "<" +
                                "?",
                                new String[]{curBiz.getSelectorId(), startDate, endDate});

                try {
                    // Read first, because the open count below subtracts it.
                    result.pendingApprovalCount = pendingCursor.moveToFirst() ?
                            pendingCursor.getInt(pendingCursor.getColumnIndex("COUNT")) : 0;
                } finally {
                    pendingCursor.close();
                }

                // Uses the same filters as the pending query without the response join, so the
                // offers awaiting approval are part of this total.
                final Cursor openCursor = db.rawQuery("SELECT COUNT(" +
                                IdTable.idColumn +
                                ") AS COUNT" +
                                " FROM " +
                                "mgr_shift_offer" +
                                " WHERE " +
                                ShiftTable.BUSINESS_UNIT_ID +
                                "=? AND " +
                                ShiftTable.STATUS +
                                "=" +
                                ShiftOfferStatus.OPEN.ordinal() +
                                " AND " +
                                ShiftTable.SHIFT_START_DATE +
                                ">=" +
                                "? AND " +
                                ShiftTable.SHIFT_START_DATE +
                                "<" +
                                "?",
                                new String[]{curBiz.getSelectorId(), startDate, endDate});

                // For example, 4 open offers in the window with 1 awaiting approval gives
                // openOfferCount 3. A missing row counts as 0 before the subtraction.
                try {
                    // Open offers not already awaiting approval
                    result.openOfferCount = (openCursor.moveToFirst() ?
                            openCursor.getInt(openCursor.getColumnIndex("COUNT")) : 0) -
                            result.pendingApprovalCount;
                } finally {
                    openCursor.close();
                }
            }
        }

        return result;
    }
}
