/*
 * Loads the manager roster and keeps only the shifts running at the moment of filtering. Arguments
 * are built with the current time as the date, and each cached build resets the date to the
 * current time. While an observer is registered, the loader also listens for roster expiry from
 * ManagerRosterRepository and treats each notification as a content change.
 */
package com.calrirel.android.roster;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.calrirel.android.roster2.RosterList;
import com.calrirel.android.datamodel2.common.NamedObservable;
import com.calrirel.android.datamodel2.common.SyncStatus;
import com.calrirel.android.logging.Log2;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Manager: Loader for the roster items active at the current time.
 *
 */
public class RosterListLoader extends BaseRosterLoader {
    /** Logs changes of the on-disk content and passes them on to the loader. */
    private final Observer observer;

    public RosterListLoader(Context context, Bundle params) {
        super(context, params);
        observer = new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                if (Log2.isLevelEnabled(Log.VERBOSE)) {
                    if (observable instanceof NamedObservable) {
                        NamedObservable named = (NamedObservable) observable;
                        Log2.logLong(logTag + " " + named.name + " content changed");
                    } else {
                        Log2.logLong(logTag + " " + observable.getClass().getSimpleName()
                                + " content changed");
                    }
                }
                onContentChanged();
            }
        };
    }

    public static Bundle createListArgs(String employerId, RosterList.SortOrder sort,
                                        com.calrirel.android.datamodel2.common.SortOrder order, ArrayList<String> matching, boolean refresh) {
        return BaseRosterLoader.createArguments(employerId, new Date(), sort, order, matching, refresh);
    }

    @Override
    protected void onObserverRegistered() {
        super.onObserverRegistered();
        ManagerRosterRepository.getInstance().addRosterExpiryObserver(observer);
    }

    @Override
    protected void onObserverUnregistered() {
        // The expiry observer is removed before the superclass teardown, the reverse of the
        // registration order.
        ManagerRosterRepository.getInstance().removeRosterExpiryObserver(observer);
        super.onObserverUnregistered();
    }

    @Override
    protected List<RosterShiftRow> applyFilter(List<RosterShiftRow> source) {
        // Read once, so every row is compared against the same instant.
        Date nowDate = new Date();
        List<RosterShiftRow> list = new ArrayList<RosterShiftRow>();
        for (RosterShiftRow rosterItem : source) {
            // Both comparisons are strict, so a shift starting or ending exactly now is dropped.
            // With now at 10:00, a shift from 09:00 to 10:00 is excluded and a shift from 09:00 to
            // 11:00 is kept.
            if (nowDate.after(rosterItem.startDate) && rosterItem.endDate.after(nowDate))
                list.add(rosterItem);
        }
        return list;
    }

    @Override
    protected RosterShiftList buildCachedResult(SyncStatus status) {
        setDate(System.currentTimeMillis());
        return super.buildCachedResult(status);
    }
}
