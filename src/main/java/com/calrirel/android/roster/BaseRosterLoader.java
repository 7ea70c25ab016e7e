package com.calrirel.android.roster;

import android.content.Context;
import android.os.Bundle;

import com.calrirel.android.roster2.DateRosterList;
import com.calrirel.android.roster2.RosterList;
import com.calrirel.android.datamodel2.common.FilterClauses;
import com.calrirel.android.datamodel2.common.SyncStatus;
import com.calrirel.android.session.UserContextManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.TimeZone;

/**
 * Loads roster for day
 */
public abstract class BaseRosterLoader extends DateRosterList<Roster, ManagerRosterRepository,
        RosterShiftRow, RosterShiftList> {

    private List<String> departments;

    /**
     * Observer to be notified of new data available
     */
    private final Observer dataObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            // notify we have new data ready
            BaseRosterLoader.this.postOnContentChange();
        }
    };


    public BaseRosterLoader(Context context, Bundle arguments) {
        super(context, arguments, ManagerRosterRepository.getInstance(), RosterStore.getInstance(),
                new RosterShiftQuery());
        this.departments = arguments.getStringArrayList("departments");
    }

    /**
     * Builds argument bundle to be passed to the loader
     *  @param businessUnitId who we are requesting roster for
     * @param date the date to load roster for
     * @param rosterSort how to sort roster shifts
     * @param daySort how to sort day shifts
     * @param departments departments to include
     * @param forceReload true to force a reload
     */
    public static Bundle createArguments(String businessUnitId, Date date, RosterList.SortOrder rosterSort,
                                         com.calrirel.android.datamodel2.common.SortOrder daySort,
                                         ArrayList<String> departments, boolean forceReload) {
        Bundle args = DateRosterList.createArguments(businessUnitId, date, rosterSort, daySort, forceReload);
        args.putStringArrayList("departments", departments);
        return args;
    }

    @Override
    public void restoreState(Bundle savedInstance) {
        super.restoreState(savedInstance);
        departments = savedInstance.getStringArrayList("departments");
    }

    @Override
    protected void onObserverRegistered() {
        super.onObserverRegistered();
        repository.addDataObserver(dataObserver);
    }

    @Override
    protected void onObserverUnregistered() {
        repository.removeDataObserver(dataObserver);
        super.onObserverUnregistered();
    }

    @Override
    protected TimeZone timeZone() {
        return UserContextManager.getManagerContext().getTimeZone();
    }

    @Override
    protected String dateFilterClause(String startValue, String endValue) {
        return super.dateFilterClause(startValue, endValue) +
                FilterClauses.buildFilter(RosterShiftTable.departmentNameField.name, departments);
    }

    @Override
    protected RosterShiftList buildCachedResult(SyncStatus syncStatus) {
        return queryForDay(syncStatus, "mgr_roster", "mgr_roster_shift");
    }
}
