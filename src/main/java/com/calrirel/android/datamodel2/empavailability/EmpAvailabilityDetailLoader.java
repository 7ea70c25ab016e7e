/*
 * Loader for a single availability day, read from the local database and kept in step with
 * MeRepository. From its first start until reset it observes the repository and reloads on every
 * change. A server fetch only queues a foreground refresh, and each result is rebuilt from the
 * cache with the current sync status. The day id is either a stored day id or a key of day digit,
 * underscore and business unit id, which yields a placeholder without a query.
 */
package com.calrirel.android.datamodel2.empavailability;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.calrirel.android.api.ApiRequestQueue;
import com.calrirel.android.login.RefreshTask;
import com.calrirel.android.appstate.DatabaseHelper;
import com.calrirel.android.business.BusinessTable;
import com.calrirel.android.business.MeRepository;
import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.datamodel2.availabilitycommon.AvailabilityTimeRangeTable;
import com.calrirel.android.datamodel2.availabilitycommon.AvailabilityDayTable;
import com.calrirel.android.datamodel2.common.LoadReason;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.StaleAwareLoader;
import com.calrirel.android.datamodel2.common.SyncStatus;

import java.util.Observable;
import java.util.Observer;

public class EmpAvailabilityDetailLoader extends StaleAwareLoader<EmpAvailabilityDayResult> {

    /**
     * Business unit name from the arguments, used for days that are not read from a joined row.
     */
    private final String name;
    private SyncStatus cachedState;

    public EmpAvailabilityDetailLoader(final Context context, final Bundle args) {
        super(context, args);
        name = args.getString("name");
    }

    public static Bundle createArguments(final String id, final String businessUnitName) {
        final Bundle args = new Bundle();
        args.putString("id", id);
        args.putString("name", businessUnitName);
        return args;
    }

    private SyncStatus currentState() {
        return (cachedState == null)
                ? MeRepository.getInstance().getStatus()
                : cachedState;
    }

    @Override
    protected boolean shouldFetch(final boolean forceStale) {
        // A fetch starts only while the status is still INITIAL, or after an ERROR when a stale
        // reload is forced; every other phase relies on the cache.
        final SyncStatus app_state = currentState();

        switch (app_state.phase) {
            case INITIAL:
                return true;
            case ERROR:
                return forceStale;
            default:
                return false;
        }
    }

    private final Observer observer = new Observer() {
        @Override
        public void update(Observable observable, Object o) {
            // Any notification from the repository forces a reload of this loader.
            forceLoad();
        }
    };

    /**
     * Registers the observer; it is removed again in onReset().
     */
    @Override
    protected void onFirstStart() {
        super.onFirstStart();
        MeRepository.getInstance().addObserver(observer);
    }

    @Override
    protected void beginFetch() {
        // The day is not fetched here directly; a foreground refresh is queued on the shared API
        // request queue.
        ApiRequestQueue.getInstance().submit(new RefreshTask(LoadReason.FOREGROUND_LOAD));
    }

    @Override
    protected void onReset() {
        // Removed before the superclass reset, pairing the registration in onFirstStart.
        MeRepository.getInstance().removeObserver(observer);
        super.onReset();
    }

    @Override
    protected EmpAvailabilityDayResult fetchFromServer() {
        // Returns an in-progress result with no day view while the server load is pending.
        return new EmpAvailabilityDayResult(LoadState.SERVER_LOAD_IN_PROGRESS, RefreshTrigger.FOREGROUND_LOAD);
    }

    @Override
    protected EmpAvailabilityDayResult getCachedResult() {
        return buildResult(currentState());
    }

    public String getDayId() {
        return args.getString("id");
    }

    /**
     * Reads the day from the cache, or builds a placeholder day for a day-prefixed or missing id.
     */
    protected EmpAvailabilityDayResult buildResult(SyncStatus syncStatus) {
        if (EmpAvailabilityListLoader.hasDayPrefix(getDayId())) {
            final EmpAvailabilityDayResult result = new EmpAvailabilityDayResult(syncStatus);
            // For a key such as 3_abc, the first character gives day 3 and the text after the
            // underscore gives business unit abc; the key itself becomes the view's id.
            result.dayView = new EmpAvailabilityBusinessUnitDayView(getDayId(), getDayId().charAt(0) - '0', getDayId().substring(2, getDayId().length()), name);
            return result;
        }

        // Joins units to their days and time ranges, filtered to units with jobs and to this day
        // id, in the same order as the week list; only the first row is read.
        final String sql = "SELECT " + EmpAvailabilityCursorColumns.PROJECTION + " FROM my_business_units LEFT JOIN emp_availability_day ON my_business_units." + IdTable.idColumn + "=emp_availability_day." + AvailabilityDayTable.businessUnitIdColumn.name + " LEFT JOIN emp_availability_time_range ON emp_availability_time_range." + AvailabilityTimeRangeTable.availabilityDayIdColumn + "=emp_availability_day." + IdTable.idColumn.name + " WHERE " + BusinessTable.hasJobsColumn + "!=0 AND emp_availability_day." + IdTable.idColumn + "=? ORDER BY " + BusinessTable.nameColumn + " COLLATE NOCASE ASC, my_business_units." + IdTable.idColumn + " ASC, " + AvailabilityDayTable.dayOfWeekColumn.name + " ASC, " + AvailabilityTimeRangeTable.startTimeColumn.name + " ASC, " + AvailabilityTimeRangeTable.endTimeColumn.name + " ASC";

        final EmpAvailabilityDayResult result = new EmpAvailabilityDayResult(syncStatus);

        final DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        final SQLiteDatabase db = databaseHelper.getReadableDatabase();

        try {
            //noinspection resource
            final Cursor cursor = db.rawQuery(sql, new String[] { getDayId() });
            try {
                // When nothing in the join matches, for example when the unit has no jobs, the day
                // row is looked up on its own below.
                if (cursor.moveToFirst()) {
                    final EmpAvailabilityCursorColumns cursorColumns = new EmpAvailabilityCursorColumns(cursor);
                    result.dayView = new EmpAvailabilityBusinessUnitDayView(cursor, cursorColumns);
                }
                else {
                    // The stored day id carries no day or unit, so both are read from the day row.
                    final Cursor dayCursor = db.rawQuery("SELECT " + AvailabilityDayTable.dayOfWeekColumn.name + ", " + AvailabilityDayTable.businessUnitIdColumn.name + " FROM emp_availability_day WHERE " + IdTable.idColumn.name + "=?", new String[] { getDayId() });
                    try {
                        if (dayCursor.moveToFirst()) {
                            // The view keeps the requested id, takes the day and unit from the
                            // stored row and the name from the arguments; if no row exists either,
                            // dayView stays null.
                            result.dayView = new EmpAvailabilityBusinessUnitDayView(getDayId(), dayCursor.getInt(0), dayCursor.getString(1), name);
                        }
                    } finally {
                        dayCursor.close();
                    }
                }
            } finally {
                cursor.close();
            }
        } finally {
            // The helper is closed in the outer finally, after the cursors, even when a query
            // throws.
            databaseHelper.close();
        }

        return result;
    }
}
