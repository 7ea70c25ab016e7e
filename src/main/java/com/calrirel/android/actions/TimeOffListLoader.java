/*
 * Loads the list of current time off requests from the local table. buildCachedResult queries rows
 * that end after now and are not rescinded, maps each row to a TimeOff through the shared column
 * cache, and wraps the list with the repository's sync state. createRefreshBundle builds loader
 * arguments that hold a refresh flag.
 */
package com.calrirel.android.actions;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.calrirel.android.appstate.DatabaseHelper;
import com.calrirel.android.appstate.DateUtils;
import com.calrirel.android.datamodel2.common.RequestStatus;
import com.calrirel.android.datamodel2.common.SyncStatus;
import com.calrirel.android.datamodel2.common.ViewLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TimeOffListLoader extends ViewLoader<TimeOff, TimeOffRepository, TimeOff, TimeOffListResult> {

    public TimeOffListLoader(Context context, Bundle bundle) {
        super(context, bundle, TimeOffRepository.getInstance());
    }
    
    private static final String BUNDLE_REFRESH = "refresh";

    public static Bundle createRefreshBundle(boolean refresh) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(BUNDLE_REFRESH, refresh);
        return bundle;
    }

    @Override
    protected TimeOffListResult buildListResult(SyncStatus syncResult,
            List<TimeOff> entries) {
        return new TimeOffListResult(syncResult, entries);
    }

    /** Fetches the time off records that have not yet ended and are not rescinded. */
    @Override
    protected TimeOffListResult buildCachedResult(SyncStatus syncResult) {
        // Statuses are compared by ordinal, matching how the table stores them, and are written
        // into the SQL as literals; only the current time is bound as an argument. A request
        // ending exactly now is already excluded because the test is strict.
        String where = "(" + TimeOffTable.END_DATE + " > ?)" +
                " AND (" + TimeOffTable.STATUS + " != " + RequestStatus.Rescind.ordinal() +
                ") AND (" + TimeOffTable.STATUS + " != " + RequestStatus.ApprovedAndRescind.ordinal() + ")";
        // Rows are sorted by start, and requests that start at the same time are sorted by
        // business unit name.
        String orderBy = TimeOffTable.START_DATE + " ASC, " + TimeOffTable.BUSINESS_UNIT_NAME + " ASC";
        String nowString = DateUtils.formatDateTimeValue(new Date());

        List<TimeOff> entries = DatabaseHelper.query(
                new DatabaseHelper.CursorMapper<List<TimeOff>>() {
            @Override
            public List<TimeOff> map(Cursor cursor) {
                List<TimeOff> entries = new ArrayList<TimeOff>();
                // The column cache is loaded only after the cursor has a first row, so an empty
                // result returns an empty list without resolving any indexes.
                if (cursor.moveToFirst()) {
                    TimeOffColumns columns = TimeOffTableHelper.getInstance().loadCache(cursor);
                    do {
                        TimeOff entry = new TimeOff(cursor, columns);
                        entries.add(entry);
                    } while (cursor.moveToNext());
                }
                return entries;
            }
        }, "emp_time_off", null, where, orderBy, nowString);
        
        return buildListResult(syncResult, entries);
    }
}
