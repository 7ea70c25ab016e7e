/*
 * Day-based list loader of roster shifts, built on DateRosterList with RosterShiftListLoader as
 * its query strategy. While registered, it observes ShiftOfferRepository and the employee context.
 * On an employee context change it records the new business unit id, when there is one, and
 * unregisters. Times use the employee context's time zone.
 */
package com.calrirel.android.roster3;

import android.content.Context;
import android.os.Bundle;

import com.calrirel.android.business.Business2;
import com.calrirel.android.datamodel2.common.SyncStatus;
import com.calrirel.android.datamodel2.common.ValueObserver;
import com.calrirel.android.data.shiftoffer.ShiftOfferRepository;
import com.calrirel.android.roster2.DateRosterList;
import com.calrirel.android.session.UserContextManager;

import java.util.TimeZone;

public class RosterShiftLoader extends DateRosterList<Roster, RosterRepository, RosterEntry, RosterShiftListResult> {
    final ValueObserver<Business2> rosterListener = new ValueObserver<Business2>() {
        @Override
        public void onChanged( Business2 bu ) {
            if (bu != null) {
                // A null business unit keeps the previous id but still unregisters.
                RosterShiftLoader.this.businessUnitId = bu.getSelectorId();
            }
            unregisterObserver();
        }
    };


    public RosterShiftLoader( Context context, Bundle args ) {
        super(context, args,
                RosterRepository.getInstance(), RosterTable.getInstance(),
                new RosterShiftListLoader()
        );
    }


    @Override
    protected void onObserverRegistered() {
        super.onObserverRegistered();
        // Added after the base registration and removed in reverse order before the base
        // unregistration.
        UserContextManager.getEmployeeContext().addListener(rosterListener);
        ShiftOfferRepository.getInstance().addObserver(this);
    }

    @Override
    protected void onObserverUnregistered() {
        ShiftOfferRepository.getInstance().removeObserver(this);
        UserContextManager.getEmployeeContext().removeListener(rosterListener);
        super.onObserverUnregistered();
    }


    @Override
    protected TimeZone timeZone() {
        return UserContextManager.getEmployeeContext().getTimeZone();
    }


    @Override
    protected RosterShiftListResult buildCachedResult(SyncStatus status) {
        // Cached results come from the day query over the emp_roster and emp_roster_shift tables.
        return queryForDay(status, "emp_roster", "emp_roster_shift");
    }
}
