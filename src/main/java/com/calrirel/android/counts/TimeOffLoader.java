/*
 * Finds the next approved time-off request: the earliest emp_time_off row that starts after now
 * and has status ManagerApprove. It is returned in a TimeOffSummary together with the snapshot
 * status. Besides the base observer, the loader registers changeObserver for TimeOffRepository
 * expiry notifications and removes it before the base cleanup.
 */
package com.calrirel.android.counts;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.calrirel.android.appstate.DateUtils;
import com.calrirel.android.business.Business2;
import com.calrirel.android.loader.DatabaseLoader;
import com.calrirel.android.actions.TimeOff;
import com.calrirel.android.actions.TimeOffColumns;
import com.calrirel.android.actions.TimeOffRepository;
import com.calrirel.android.actions.TimeOffTable;
import com.calrirel.android.actions.TimeOffTableHelper;
import com.calrirel.android.datamodel2.common.RequestStatus;
import com.calrirel.android.datamodel2.common.ResultSnapshot;

import java.util.Date;

public class TimeOffLoader extends DatabaseLoader<Business2, TimeOffSummary>
{
    public TimeOffLoader(Context context, Bundle args)
    {
        super(context, TimeOffRepository.getInstance(), args);
    }

    @Override
    protected void onObserverRegistered()
    {
        super.onObserverRegistered();
        TimeOffRepository.getInstance().addExpiryObserver(changeObserver);
    }

    @Override
    protected void onObserverUnregistered()
    {
        TimeOffRepository.getInstance().removeExpiryObserver(changeObserver);
        super.onObserverUnregistered();
    }

    @Override
    protected TimeOffSummary buildResult(SQLiteDatabase db, ResultSnapshot filter)
    {
        TimeOffSummary result = new TimeOffSummary(filter.result);
        // For an unfilled snapshot, or when no row matches, timeOff stays null.
        if (filter.filled) {
            String startAfter = DateUtils.formatDateTimeValue(new Date());
            // Ascending start order with LIMIT 1 picks the nearest future request; all columns are
            // selected because TimeOff is built from the full row.
            String sql = "SELECT * FROM emp_time_off"+
                    " WHERE "+ TimeOffTable.START_DATE+">?" +
                    " AND "+ TimeOffTable.STATUS+"="+RequestStatus.ManagerApprove.ordinal() +
                    " ORDER BY "+ TimeOffTable.START_DATE+" ASC LIMIT 1";

            Cursor cursor = db.rawQuery(sql, new String[] { startAfter });
            try {
                if (cursor.moveToFirst()) {
                    // Column indices are resolved from this cursor before the row is mapped.
                    TimeOffColumns columns = TimeOffTableHelper.getInstance().loadCache(cursor);
                    result.timeOff = new TimeOff(cursor, columns);
                }
            } finally {
                cursor.close();
            }
        }
        return result;
    }
}
