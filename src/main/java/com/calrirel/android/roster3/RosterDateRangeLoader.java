/*
 * Loads the date span of rosters stored for the repository's current sync key. The span is widened
 * so it always covers the two weeks starting at the current week start. While it has an observer,
 * the loader watches the repository and the employee context, and any employee context change
 * unregisters the observer. loadData runs a single MIN/MAX query over emp_roster and turns the
 * result into a DateRange.
 */
package com.calrirel.android.roster3;

import android.content.Context;
import android.database.Cursor;

import com.calrirel.android.appstate.DatabaseHelper;
import com.calrirel.android.appstate.DateUtils;
import com.calrirel.android.business.Business2;
import com.calrirel.android.datamodel2.common.RepositoryLoader2;
import com.calrirel.android.datamodel2.common.ValueObserver;
import com.calrirel.android.roster2.BusinessUnitTable;
import com.calrirel.android.session.UserContextManager;

import java.util.Calendar;
import java.util.Date;

public class RosterDateRangeLoader extends RepositoryLoader2<Roster, Business2, RosterRepository, DateRange> {
    /**
     * Reset as a side effect of every loadData call.
     */
    private Date weekStart;
    private final ValueObserver<Business2> refreshListener = new ValueObserver<Business2>() {
        @Override
        public void onChanged(Business2 value) {
            // Any change in the employee context ends observation.
            unregisterObserver();
        }
    };


    public RosterDateRangeLoader(Context context) {
        super(context, RosterRepository.getInstance(), null);
    }


    @Override
    protected void onObserverRegistered() {
        super.onObserverRegistered();
        // The listeners are added after the base registration and removed in reverse order before
        // the base unregistration.
        UserContextManager.getEmployeeContext().addListener(refreshListener);
        repository.addObserver(this);
    }

    @Override
    protected void onObserverUnregistered() {
        repository.removeObserver(this);
        UserContextManager.getEmployeeContext().removeListener(refreshListener);
        super.onObserverUnregistered();
    }

    @Override
    public DateRange loadData() {
        // MIN and MAX over every roster row for the sync key; when no rows match, both come back
        // NULL.
        return DatabaseHelper.rawQuery("SELECT MIN(" + BusinessUnitTable.startDateColumn + ") AS START_DATE, MAX(" + BusinessUnitTable.endDateColumn + ") AS END_DATE FROM emp_roster WHERE " + BusinessUnitTable.businessUnitIdColumn + "='" + repository.getSyncKey() + "'", new DatabaseHelper.CursorMapper<DateRange>() {
            @Override
            public DateRange map( Cursor cursor ) {
                Date minDate = null;
                Date maxDate = null;
                // If the cursor has no row, both dates stay null and the defaults below are used.
                if (cursor.moveToFirst()) {
                    minDate = DateUtils.parseNullableDate(cursor.getString(cursor.getColumnIndex("START_DATE")));
                    maxDate = DateUtils.parseNullableDate(cursor.getString(cursor.getColumnIndex("END_DATE")));
                }

                // the range always covers at least two weeks from the current week start
                Calendar c = repository.getWeekStart(0);
                weekStart = c.getTime();
                // Adding 14 days and then subtracting one second gives the last second of the two
                // weeks. For example, a week start of 00:00:00 on the 1st gives 23:59:59 on the
                // 14th.
                c.add(Calendar.DATE, 14);
                c.add(Calendar.SECOND, -1);
                Date defaultMaxDate = c.getTime();
                // Takes the earlier of the week start and the stored minimum; a null minimum gives
                // the week start.
                Date startDate = minDate == null || weekStart.before(minDate)
                        ? weekStart : minDate;
                // Takes the later of the default end and the stored maximum; a null maximum gives
                // the default end.
                Date endDate = maxDate == null || defaultMaxDate.after(maxDate)
                        ? defaultMaxDate : maxDate;

                // The status reported is the repository's load state at the time of mapping.
                return new DateRange(repository.getLoadState(), startDate, endDate
                );
            }
        });
    }
}
