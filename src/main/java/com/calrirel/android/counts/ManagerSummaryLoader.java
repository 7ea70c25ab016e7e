/*
 * Loads a ManagerSummary holding the next roster shift found by RosterRepository.findNextShift,
 * over the database the DatabaseLoader base supplies. Besides the base observer, it registers the
 * same changeObserver for RosterRepository expiry notifications, so expiries reach the observer
 * the base uses for data changes.
 */
package com.calrirel.android.counts;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.calrirel.android.business.Business2;
import com.calrirel.android.loader.DatabaseLoader;
import com.calrirel.android.roster3.RosterRepository;
import com.calrirel.android.datamodel2.common.ResultSnapshot;

public class ManagerSummaryLoader extends DatabaseLoader<Business2, ManagerSummary>
{
    public ManagerSummaryLoader(Context context, Bundle args)
    {
        super(context, RosterRepository.getInstance(), args);
    }

    @Override
    protected void onObserverRegistered()
    {
        super.onObserverRegistered();
        // Added after the base registration; unregistration below removes it first and then calls
        // the base, in reverse order.
        RosterRepository.getInstance().addExpiryObserver(changeObserver);
    }

    @Override
    protected void onObserverUnregistered()
    {
        RosterRepository.getInstance().removeExpiryObserver(changeObserver);
        super.onObserverUnregistered();
    }

    @Override
    protected ManagerSummary buildResult(SQLiteDatabase db, ResultSnapshot filter)
    {
        ManagerSummary result = new ManagerSummary(filter.result);
        // When the snapshot is not filled, nextShift stays null and only the status is
        // returned.
        if (filter.filled) {
            result.nextShift = RosterRepository.findNextShift(db);
        }
        return result;
    }
}
