/*
 * Counts open shift offers that start after now, are in OPEN status, have a zero isOffered column,
 * and have neither of two excluded response statuses. Offers that overlap any of the user's own
 * roster shifts are also left out. The count is returned in a LoadResult with the snapshot status.
 * Because the overlap check reads emp_roster_shift, the loader also adds changeObserver to
 * RosterRepository's observer and data-observer lists, next to the base observer on
 * ShiftOfferRepository.
 */
package com.calrirel.android.counts;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.calrirel.android.model.status.ShiftOfferResponseStatus;
import com.calrirel.android.notifications.ShiftOfferStatus;
import com.calrirel.android.appstate.DateUtils;
import com.calrirel.android.business.Business2;
import com.calrirel.android.loader.DatabaseLoader;
import com.calrirel.android.loader.LoadResult;
import com.calrirel.android.roster3.RosterRepository;
import com.calrirel.android.roster3.RosterShiftColumns;
import com.calrirel.android.roster2.RosterTable;
import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.model.offer.ShiftTable;
import com.calrirel.android.data.shiftoffer.ShiftOfferRepository;
import com.calrirel.android.data.shiftoffer.ShiftOfferTable;
import com.calrirel.android.datamodel2.common.ResultSnapshot;

import java.util.Date;

public class ShiftOfferCountLoader extends DatabaseLoader<Business2, LoadResult>
{
    public ShiftOfferCountLoader(Context context, Bundle args)
    {
        super(context, ShiftOfferRepository.getInstance(), args);
    }

    @Override
    protected void onObserverRegistered()
    {
        super.onObserverRegistered();
        RosterRepository repository = RosterRepository.getInstance();
        repository.addObserver(changeObserver);
        repository.addDataObserver(changeObserver);
    }

    @Override
    protected void onObserverUnregistered()
    {
        RosterRepository repository = RosterRepository.getInstance();
        // Removed in the reverse order of registration, before the base tears down its own
        // observer.
        repository.removeDataObserver(changeObserver);
        repository.removeObserver(changeObserver);
        super.onObserverUnregistered();
    }

    @Override
    protected LoadResult buildResult(SQLiteDatabase db, ResultSnapshot filter)
    {
        LoadResult result = new LoadResult(filter.result);
        if (filter.filled) {
            // Offers starting exactly at this moment fail the strict greater-than and are not
            // counted.
            final String now = DateUtils.formatDateTimeValue(new Date());

            // Correlated subquery: a shift of the user's conflicts when it starts before the offer
            // ends and ends after the offer starts. Both tests are strict, so back-to-back shifts
            // do not conflict. For example, an offer 09:00-13:00 against a shift 13:00-17:00 fails
            // 13:00<13:00, so the offer is still counted.
            String conflicts =
                    "(SELECT "+IdTable.idColumn+
                            " FROM emp_roster_shift"+
                            " WHERE ("+RosterShiftColumns.isMineColumn+"!=0)" +
                            " AND ("+RosterTable.startDate+"<emp_shift_offer."+ ShiftTable.SHIFT_END_DATE+")" +
                            " AND ("+ RosterTable.endDate+">emp_shift_offer."+ShiftTable.SHIFT_START_DATE+")"+
                            ")";
            // Now is the only bound parameter; the enum ordinals are written into the SQL text, so
            // reordering ShiftOfferStatus or ShiftOfferResponseStatus changes which rows match.
            String conditions =
                    ShiftTable.SHIFT_START_DATE+">?"
                    +" AND ("+ShiftTable.STATUS+"="+ShiftOfferStatus.OPEN.ordinal()+")"
                    +" AND ("+ShiftOfferTable.isOfferedColumn+"=0)"
                    +" AND ("+ShiftOfferTable.myResponseStatusColumn +"!='"+ ShiftOfferResponseStatus.RECIPIENT_ACCEPTED_MANAGER_DECLINED.ordinal()+"')"
                    +" AND ("+ShiftOfferTable.myResponseStatusColumn +"!='"+ ShiftOfferResponseStatus.RECIPIENT_ACCEPTED_PENDING_APPROVAL.ordinal()+"')"
                    +" AND NOT EXISTS "+conflicts
                    ;
            String sql = "SELECT COUNT(DISTINCT "+IdTable.idColumn+") AS COUNT"+
                    " FROM emp_shift_offer" +
                    " WHERE "+ conditions
                    ;
            Cursor cursor = db.rawQuery(sql, new String[] { now });
            try {
                // An empty cursor maps to a count of 0.
                result.count = cursor.moveToFirst() ?
                        cursor.getInt(cursor.getColumnIndex("COUNT")) : 0;
            } finally {
                cursor.close();
            }
        }
        return result;
    }
}
