package com.calrirel.android.datamodel2.empavailability;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.calrirel.android.appstate.DatabaseHelper;
import com.calrirel.android.business.Business2;
import com.calrirel.android.business.BusinessTable;
import com.calrirel.android.business.EmployeeProfile;
import com.calrirel.android.business.MeRepository;
import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.datamodel2.availabilitycommon.AvailabilityDayTable;
import com.calrirel.android.datamodel2.availabilitycommon.AvailabilityTimeRangeTable;
import com.calrirel.android.datamodel2.common.ListLoader;
import com.calrirel.android.datamodel2.common.SyncStatus;

import java.util.List;

/**
 * Loads the cached availability week of every business unit with jobs.
 */
public class EmpAvailabilityListLoader extends ListLoader<EmployeeProfile, Business2, MeRepository, EmpAvailabilityDayList, EmpAvailabilityWeekResult> {

    public EmpAvailabilityListLoader(final Context context, final Bundle args) {
        super(context, args, MeRepository.getInstance());
    }

    @Override
    protected EmpAvailabilityWeekResult buildListResult(final SyncStatus syncStatus, final List<EmpAvailabilityDayList> lists) {
        // The lists argument is not used. The result holds seven empty day lists.
        return new EmpAvailabilityWeekResult(syncStatus);
    }

    @Override
    protected EmpAvailabilityWeekResult buildCachedResult(final SyncStatus syncStatus) {

        // The LEFT JOINs keep business units that have no stored day, and such rows have a null
        // day id. The ORDER BY keeps each unit's rows together: by name, then by id to split units
        // with equal names, then by day and time. fillDayLists relies on this grouping.
        final String sql = "SELECT " + EmpAvailabilityCursorColumns.PROJECTION + " FROM my_business_units LEFT JOIN emp_availability_day ON my_business_units." + IdTable.idColumn + "=emp_availability_day." + AvailabilityDayTable.businessUnitIdColumn.name + " LEFT JOIN emp_availability_time_range ON emp_availability_time_range." + AvailabilityTimeRangeTable.availabilityDayIdColumn + "=emp_availability_day." + IdTable.idColumn.name + " WHERE " + BusinessTable.hasJobsColumn + "!=0 ORDER BY " + BusinessTable.nameColumn + " COLLATE NOCASE ASC, my_business_units." + IdTable.idColumn + " ASC, " + AvailabilityDayTable.dayOfWeekColumn.name + " ASC, " + AvailabilityTimeRangeTable.startTimeColumn.name + " ASC, " + AvailabilityTimeRangeTable.endTimeColumn.name + " ASC";

        final EmpAvailabilityWeekResult result = new EmpAvailabilityWeekResult(syncStatus);
        final EmpAvailabilityDayList[] lists = result.days;
        final DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        final SQLiteDatabase db = databaseHelper.getReadableDatabase();

        try {
            //noinspection resource
            final Cursor cursor = db.rawQuery(sql, null);
            try {
                if (cursor.moveToFirst()) {
                    final EmpAvailabilityCursorColumns cursorColumns = new EmpAvailabilityCursorColumns(cursor);
                    // Each pass handles one business unit. The loop stops when fillDayLists
                    // reports that no unread row remains.
                    while (true) {
                        if (!fillDayLists(lists, cursor, cursorColumns)) {
                            break;
                        }
                    }
                }
            } finally {
                cursor.close();
            }
        } finally {
            databaseHelper.close();
        }

        return result;
    }

    /**
     * Reads the rows of one business unit and adds a view for every day of the week,
     * using placeholder views for days without a stored row.
     *
     * @return True if the cursor moved on to another row; false if there are no more rows
     */
    private static boolean fillDayLists(final EmpAvailabilityDayList[] dayLists, final Cursor cursor, final EmpAvailabilityCursorColumns cursorColumns) {
        // The view for the current row. Its day goes into the list indexed by dayOfWeek, 0 to 6.
        EmpAvailabilityBusinessUnitDayView dayView = new EmpAvailabilityBusinessUnitDayView(cursor, cursorColumns);
        if (dayView.entityId == null) {
            /* No stored day for this business unit: the row becomes a placeholder for day 0 */
            dayView.entityId = dayKey(0, dayView.businessUnitId);
            dayLists[0].add(dayView);
            /* The rest of the week */
            for (int i = 1; i < 7; ++i) {
                // Placeholder ids come from dayKey, so the detail loader can recognise them with
                // hasDayPrefix.
                dayLists[i].add(new EmpAvailabilityBusinessUnitDayView(dayKey(i, dayView.businessUnitId), i, dayView.businessUnitId, dayView.businessUnitName));
            }
            return cursor.moveToNext();
        }

        boolean result = false;
        for (int i = 0; i < 7; ++i) {
            /* Placeholder for days before the stored one */
            if (i < dayView.dayOfWeek) {
                dayLists[i].add(new EmpAvailabilityBusinessUnitDayView(dayKey(i, dayView.businessUnitId), i, dayView.businessUnitId, dayView.businessUnitName));
            }
            /* Found day: use this one, but advance cursor for the rest */
            else if (i == dayView.dayOfWeek) {
                dayLists[i].add(dayView);
                // Advancing here means that, on return, the cursor already sits on the next unread
                // row.
                final boolean moveSuccess = cursor.moveToNext();
                if (moveSuccess && cursor.getString(cursorColumns.businessUnitIdIndex).equals(dayView.businessUnitId)) {
                    /* Next row belongs to the same business unit */
                    result = moveSuccess;
                    dayView = new EmpAvailabilityBusinessUnitDayView(cursor, cursorColumns);
                }
                else {
                    /* Cursor has no rows or business unit changed: fill replacements for rest of week */
                    for (int j = i + 1; j < 7; ++j) {
                        dayLists[j].add(new EmpAvailabilityBusinessUnitDayView(dayKey(j, dayView.businessUnitId), j, dayView.businessUnitId, dayView.businessUnitName));
                    }
                    // True only if the cursor moved onto a row of another business unit, which the
                    // next call then reads.
                    return moveSuccess;
                }
            }
        }
        return result;
    }

    private static String dayKey(final int dayOfWeek, final String businessUnitId) {
        // For example, dayKey(3, "abc") gives "3_abc".
        return "" + dayOfWeek + "_" + businessUnitId;
    }

    public static boolean hasDayPrefix(final CharSequence id) {
        // Relies on the day being one digit at index 0. Any id whose second character is '_'
        // counts as a day key.
        return (id.length() > 1 && id.charAt(1) == '_');
    }

}
