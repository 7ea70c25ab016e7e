/*
 * Counts open shift offers for the current business whose shifts start on or after midnight a
 * number of days ahead, and splits them into offers awaiting approval and the rest. buildResult,
 * run against the ShiftOfferRepository instance, first counts open offers that have a
 * recipient-accepted response pending approval. It then counts all open offers and subtracts the
 * first figure. Nothing is queried unless the snapshot is filled and the manager context has a
 * current job, in which case both ShiftOfferCounts fields stay zero.
 */
package com.calrirel.android.manager.loaders;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.appstate.DateUtils;
import com.calrirel.android.business.Business2;
import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.datamodel2.common.ResultSnapshot;
import com.calrirel.android.g.shiftoffer.ShiftOfferRepository;
import com.calrirel.android.model.offer.ShiftOfferTable;
import com.calrirel.android.model.offer.ShiftTable;
import com.calrirel.android.model.status.ShiftOfferResponseStatus;
import com.calrirel.android.notifications.ShiftOfferStatus;

import java.util.Calendar;

public class ShiftOfferFromDateCountLoader extends HomeWindowLoader<ShiftOfferCounts> {
    public ShiftOfferFromDateCountLoader(Context context, Bundle args) {
        super(context, ShiftOfferRepository.getInstance(), args);
    }

    @Override
    protected ShiftOfferCounts buildResult(SQLiteDatabase db, ResultSnapshot snapshot) {
        final ShiftOfferCounts result = new ShiftOfferCounts(snapshot);

        if (snapshot.filled) {
            final Business2 curBiz = UserContextManager.getManagerContext().getJob();
            if (curBiz != null) {
                // windowDays, inherited from the base loader, is the day offset of the start
                // cutoff.
                final int numDays = windowDays.get();

                final Calendar calendar = Calendar.getInstance(curBiz.getTimeZone());
                // Clearing the time fields puts the cutoff at midnight in the business time zone;
                // without this, shifts earlier on the cutoff day than the current clock time would
                // be left out. For example, at 14:25 with windowDays 3, the cutoff is 00:00 three
                // days later.
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                calendar.add(Calendar.DAY_OF_MONTH, numDays);
                String startDate = DateUtils.formatDateTime(calendar.getTime());

                // DISTINCT counts each offer once even when several of its responses await
                // approval, so one open offer with two such responses adds 1. The status values
                // are enum ordinals written into the SQL, so reordering ShiftOfferStatus or
                // ShiftOfferResponseStatus changes what matches. The selector id binds to the
                // business unit placeholder and startDate to the start-date one, in that order.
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
                                "?",
                        new String[]{curBiz.getSelectorId(), startDate});

                try {
                    // Read before the open count, because that subtraction uses this value.
                    result.pendingApprovalCount = pendingCursor.moveToFirst() ?
                            pendingCursor.getInt(pendingCursor.getColumnIndex("COUNT")) : 0;
                } finally {
                    pendingCursor.close();
                }

                // Uses the same business, OPEN status and start-date filters as above but without
                // the response join, so offers awaiting approval are included in this total.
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
                                "?",
                        new String[]{curBiz.getSelectorId(), startDate});

                // For example, 5 open offers with 2 awaiting approval leave openOfferCount at 3. A
                // missing row counts as 0 before the subtraction.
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
