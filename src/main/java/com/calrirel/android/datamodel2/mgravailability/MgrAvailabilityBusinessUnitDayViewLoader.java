/*
 * Loads one manager availability day, together with its business unit, for the id passed in the
 * loader arguments. Whether to go to the server depends on the sync phase that MeRepository
 * reports. A fetch only queues a RefreshTask and returns an in-progress placeholder. The observer
 * registered on first start calls forceLoad when the repository reports a change, so the day is
 * then read again from the local database. Ids made of a digit, an underscore and a business unit
 * id are never looked up; they are turned straight into a view.
 */
package com.calrirel.android.datamodel2.mgravailability;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.calrirel.android.datamodel2.availabilitycommon.AvailabilityDayTable;
import com.calrirel.android.datamodel2.availabilitycommon.AvailabilityTimeRangeTable;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.LoadReason;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.StaleAwareLoader;
import com.calrirel.android.datamodel2.common.SyncStatus;
import com.calrirel.android.appstate.DatabaseHelper;
import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.business.BusinessTable;
import com.calrirel.android.business.MeRepository;
import com.calrirel.android.api.ApiRequestQueue;
import com.calrirel.android.login.RefreshTask;

import java.util.Observable;
import java.util.Observer;

@SuppressWarnings("unused")
public class MgrAvailabilityBusinessUnitDayViewLoader
        extends StaleAwareLoader<MgrAvailabilityBusinessUnitDayViewResult> {

    // region Loader params and arguments

    private final String businessUnitName;
    /**
     * Used in place of the repository status when set; when null, currentState falls back to
     * MeRepository.
     */
    private SyncStatus cachedState;

    public MgrAvailabilityBusinessUnitDayViewLoader(Context context, Bundle args) {
        super(context, args);
        businessUnitName = args.getString("name");
    }

    /**
     * The keys written here, "id" and "name", are the ones the constructor and getArgumentId read
     * back.
     */
    public static Bundle createArgs(String id, String businessUnitName) {
        Bundle args = new Bundle();
        args.putString("id", id);
        args.putString("name", businessUnitName);
        return args;
    }

    public String getArgumentId() {
        return args.getString("id");
    }

    // endregion

    // region Cached refresh / entry point

    private SyncStatus currentState() {
        if (cachedState != null) {
            return cachedState;
        }
        return MeRepository.getInstance().getStatus();
    }

    @Override
    protected boolean shouldFetch(boolean allowRefresh) {
        SyncStatus state = currentState();
        // Example: an ERROR phase refetches only when the caller allows refresh, INITIAL always
        // fetches, and any other phase is served from the cache alone.
        switch (state.phase) {
            case ERROR:
                return allowRefresh;
            case INITIAL:
                return true;
            default:
                return false;
        }
    }

    private final Observer observer = new Observer() {
        @Override
        public void update(Observable observable, Object o) {
            // MeRepository notifies when a refresh ends (filled, cleared or failed); the day is read again.
            forceLoad();
        }
    };

    @Override
    protected void onFirstStart() {
        super.onFirstStart();
        MeRepository.getInstance().addObserver(observer);
    }

    @Override
    protected void onReset() {
        // Unregisters before the base reset runs, so the repository stops calling forceLoad on
        // this loader once it is reset.
        MeRepository.getInstance().removeObserver(observer);
        super.onReset();
    }

    @Override
    protected void beginFetch() {
        // Only queues the refresh; the result comes back through the repository observer, not
        // through this method.
        RefreshTask task = new RefreshTask(LoadReason.FOREGROUND_LOAD);
        ApiRequestQueue.getInstance().submit(task);
    }

    @Override
    protected MgrAvailabilityBusinessUnitDayViewResult fetchFromServer() {
        // Placeholder result that marks the server load as in progress until the observer triggers
        // a reload from the cache.
        return new MgrAvailabilityBusinessUnitDayViewResult(LoadState.SERVER_LOAD_IN_PROGRESS,
                RefreshTrigger.FOREGROUND_LOAD);
    }

    @Override
    protected MgrAvailabilityBusinessUnitDayViewResult getCachedResult() {
        return buildResult(currentState());
    }

    // endregion

    // region Cache reading / result building

    protected MgrAvailabilityBusinessUnitDayViewResult buildResult(SyncStatus state) {

        if (MgrAvailabilityDayViewLoader.isBusinessUnitDayId(getArgumentId())) {
            // Synthetic business unit day id: build the view from the id and the bundle's name.
            MgrAvailabilityBusinessUnitDayViewResult rv =
                    new MgrAvailabilityBusinessUnitDayViewResult(state);
            // Example: the id "3_abc" gives dayOfWeek 3 (the first character minus '0') and
            // business unit id "abc" (everything from index 2 on). Only the first character is
            // read as the day, which matches the single-digit rule in isBusinessUnitDayId.
            rv.businessUnitDayView = new MgrAvailabilityBusinessUnitDayView(getArgumentId(),
                    (getArgumentId().charAt(0) - '0'), getArgumentId().substring(2, getArgumentId().length()),
                    businessUnitName);
            return rv;
        }
        // Read the business unit day with its time ranges from the cache.
        String sql = "SELECT " + MgrAvailabilityDayCursorColumns.selectColumns +
                     " FROM my_business_units" +
                     " LEFT JOIN mgr_availability_day" +
                        " ON my_business_units." + IdTable.idColumn +
                                "=mgr_availability_day." +
                                AvailabilityDayTable.businessUnitIdColumn.name +
                     " LEFT JOIN mgr_availability_time_range" +
                        " ON mgr_availability_time_range." +
                                 AvailabilityTimeRangeTable.availabilityDayIdColumn +
                                "=mgr_availability_day." + IdTable.idColumn.name +
                     " WHERE mgr_availability_day." + IdTable.idColumn + "=?" +
                     " ORDER BY " + BusinessTable.nameColumn + " COLLATE NOCASE ASC" +
                         ", my_business_units." + IdTable.idColumn + " ASC" +
                         ", " + AvailabilityDayTable.dayOfWeekColumn.name + " ASC" +
                         ", " + AvailabilityTimeRangeTable.startTimeColumn.name + " ASC" +
                         ", " + AvailabilityTimeRangeTable.endTimeColumn.name + " ASC";

        // A result is returned even when no row matches; its businessUnitDayView then stays null.
        MgrAvailabilityBusinessUnitDayViewResult rv =
                new MgrAvailabilityBusinessUnitDayViewResult(state);

        DatabaseHelper dbHelper = DatabaseHelper.getInstance();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery(sql, new String[] { getArgumentId() });
            try {
                // Only the first row of the joined result set becomes a view. Because the WHERE
                // clause fixes a single day, the ORDER BY makes that row the one with the earliest
                // start time.
                if (cursor.moveToFirst()) {
                    MgrAvailabilityDayCursorColumns columns =
                            new MgrAvailabilityDayCursorColumns(cursor);
                    rv.businessUnitDayView = new MgrAvailabilityBusinessUnitDayView(cursor, columns);
                }
            } finally {
                // The cursor is closed here and the helper in the outer finally, so both are
                // released even if reading the row throws.
                cursor.close();
            }
        } finally {
            dbHelper.close();
        }
        return rv;
    }

    // endregion
}
