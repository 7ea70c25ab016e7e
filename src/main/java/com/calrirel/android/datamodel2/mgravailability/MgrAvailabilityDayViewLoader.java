/*
 * Loads a week of availability day views for one employee in one business unit from the local
 * cache. Rows come from a join of days with their time ranges, sorted by day of week, and each new
 * day id starts a new view. Days with no stored row are filled with placeholder views whose ids
 * follow the digit, underscore, business unit id pattern, so the list ends with at least seven
 * entries. isBusinessUnitDayId recognizes those placeholder ids for the single day loader.
 */
package com.calrirel.android.datamodel2.mgravailability;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.calrirel.android.datamodel2.availabilitycommon.AvailabilityDayTable;
import com.calrirel.android.datamodel2.availabilitycommon.AvailabilityDayJoinColumns;
import com.calrirel.android.datamodel2.availabilitycommon.AvailabilityDayView;
import com.calrirel.android.datamodel2.availabilitycommon.AvailabilityTimeRangeTable;
import com.calrirel.android.datamodel2.common.ListLoader;
import com.calrirel.android.datamodel2.common.RefreshableLoader;
import com.calrirel.android.datamodel2.common.SyncStatus;
import com.calrirel.android.appstate.DatabaseHelper;
import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.employee.Employee;
import com.calrirel.android.employee.EmployeeRepository;
import com.calrirel.android.business.Business2;

import java.util.Collection;
import java.util.List;

@SuppressWarnings("unused")
public class MgrAvailabilityDayViewLoader
        extends ListLoader<Employee, Business2, EmployeeRepository,
        AvailabilityDayView, AvailabilityDayViewListResult> {

    // Filler day views get a made-up id built from the day of week and the business unit id.

    private static String dayViewId(int dayOfWeek, String businessUnitId) {
        // Example: day 2 in business unit "abc" gives "2_abc".
        return String.valueOf(dayOfWeek) + "_" + businessUnitId;
    }

    /**
     * Only the second character is checked: any id of two or more characters with an underscore in
     * that position matches.
     */
    public static boolean isBusinessUnitDayId(CharSequence id) {
        // Business unit day ids look like "<dayOfWeek>_<businessUnitId>".  The day of week
        // value is only a single digit.
        return (id.length() > 1) && (id.charAt(1) == '_');
    }

    // region Loader params and arguments

    private final String employeeId;
    private final String businessUnitId;

    public MgrAvailabilityDayViewLoader(Context context, Bundle args) {
        super(context, args, EmployeeRepository.getInstance());
        employeeId = args.getString("employee_id");
        businessUnitId = args.getString("business_unit_id");
    }

    /**
     * Adds the employee and business unit ids to the refresh and cache flags built by
     * RefreshableLoader.
     */
    public static Bundle createArgs(String employeeId, String businessUnitId, boolean allowRefresh,
                                    boolean useCache) {
        Bundle args = RefreshableLoader.createArgs(allowRefresh, useCache);
        args.putString("employee_id", employeeId);
        args.putString("business_unit_id", businessUnitId);
        return args;
    }

    // endregion

    // region Parse results from the server

    @Override
    protected AvailabilityDayViewListResult buildListResult(SyncStatus state,
            List<AvailabilityDayView> ignored) {
        // The list argument is not copied into the result; day views reach callers only through
        // buildCachedResult.
        return new AvailabilityDayViewListResult(state);
    }

    // endregion

    // region Read results from the cache

    @Override
    protected AvailabilityDayViewListResult buildCachedResult(SyncStatus state) {
        AvailabilityDayViewListResult rv = new AvailabilityDayViewListResult(state);

        DatabaseHelper helper = DatabaseHelper.getInstance();
        SQLiteDatabase db = helper.getReadableDatabase();
        try {
            // Fills the result's own list in place, before the finally block closes the helper.
            loadDayViews(db, employeeId, businessUnitId, rv.dayViews);
        } finally {
            helper.close();
        }

        return rv;
    }

    private static void loadDayViews(SQLiteDatabase db, String employeeId, String businessUnitId,
            Collection<AvailabilityDayView> dayViewList) {

        // The result set has one row per day and time range, ordered by day of week.

        String sql = "SELECT " + MgrAvailabilityJoinColumns.selectColumns +
                     " FROM mgr_availability_day" +
                     " LEFT JOIN mgr_availability_time_range" +
                         " ON mgr_availability_day." + IdTable.idColumn.name +
                            "=mgr_availability_time_range." +
                                AvailabilityTimeRangeTable.availabilityDayIdColumn +
                     " WHERE " + AvailabilityDayTable.businessUnitIdColumn.name + "=?" +
                         " AND " + AvailabilityDayTable.employeeIdColumn.name + "=?" +
                     " ORDER BY " + AvailabilityDayTable.dayOfWeekColumn.name + " ASC" +
                         ", " + AvailabilityTimeRangeTable.startTimeColumn + " ASC";

        int dayViewCount = 0;
        // The arguments follow the order of the ? marks in the WHERE clause: business unit first,
        // then employee.
        Cursor cursor = db.rawQuery(sql, new String[] { businessUnitId, employeeId });
        try {
            if (cursor.moveToFirst()) {
                // A new day starts whenever the day id changes from the previous row.
                AvailabilityDayJoinColumns joinColumns = new MgrAvailabilityJoinColumns(cursor);
                AvailabilityDayView dayView = null;
                do {
                    // Rows that share the previous view's day id add no new view, so a day with
                    // several time ranges yields one entry.
                    if ((dayView == null)
                            || !dayView.entityId.equals(cursor.getString(joinColumns.dayEntityIdIndex))) {
                        dayView = new AvailabilityDayView(cursor, joinColumns);
                        // Worked example: with stored days 1 and 3 and the count at 0, this adds
                        // filler 0, then day 1 (count 2), then filler 2 and day 3 (count 4). The
                        // trailing loop then adds fillers 4, 5 and 6.
                        while (dayViewCount < dayView.dayOfWeek) {
                            // Fill in for missing day(s) using a unique day ID and day index.
                            String filler = dayViewId(dayViewCount, businessUnitId);
                            dayViewList.add(new AvailabilityDayView(filler, dayViewCount));
                            ++dayViewCount;
                        }
                        dayViewList.add(dayView);
                        ++dayViewCount;
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        // Fill in any trailing missing days.
        for (; dayViewCount < 7; ++dayViewCount) {
            // The count equals the list size here, so this tops the list up to seven entries; a
            // list already at seven or more gets nothing.
            String filler = dayViewId(dayViewCount, businessUnitId);
            dayViewList.add(new AvailabilityDayView(filler, dayViewCount));
        }
    }

    // endregion
}
