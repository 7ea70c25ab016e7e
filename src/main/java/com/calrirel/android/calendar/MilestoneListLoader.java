package com.calrirel.android.calendar;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.calrirel.android.datamodel2.common.BusinessUnitLoader;
import com.calrirel.android.datamodel2.common.SyncStatus;
import com.calrirel.android.appstate.DatabaseHelper;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.logging.BitFlags;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Loads the enabled milestones from December of the previous year
 * through January of the next year.
 */
public class MilestoneListLoader extends ObservingMilestoneLoader<MonthMarks, MilestoneList> {

    /**
     * Live data is always disabled for this loader. Only the container and the refresh flag vary.
     */
    public static Bundle createArguments(String containerId, boolean refreshEnabled) {
        return BusinessUnitLoader.createArguments(containerId, refreshEnabled, false);
    }

    public MilestoneListLoader(Context context, Bundle args) {
        super(context, args);
    }

    @Override
    protected MilestoneList buildResult(SyncStatus syncStatus, List<MonthMarks> months) {
        return new MilestoneList(syncStatus, months);
    }

    /**
     * For current year Y in the manager's time zone, the range runs from December 1 of Y-1 through
     * January 31 of Y+1. Both ends are inclusive.
     */
    @Override
    protected MilestoneList buildCachedResult(SyncStatus syncStatus) {
        DatabaseHelper helper = DatabaseHelper.getInstance();
        SQLiteDatabase database = helper.getReadableDatabase();
        int year = Calendar.getInstance(UserContextManager.getManagerContext().getTimeZone()).get(Calendar.YEAR);
        String startDate = String.format("%04d-12-01", year - 1);
        String endDate = String.format("%04d-01-31", year + 1);
        YearMarks marks;
        try {
            // The end bound is inclusive (<=) because endDate is the last day itself, not the day
            // after. Types come from the enabled-milestones preference.
            String query =
                    "SELECT * " +
                    "FROM mgr_milestone " +
                    "WHERE " +
                    MilestoneTable.dateColumn.name + ">=? AND " +
                    MilestoneTable.dateColumn.name + "<=? AND " +
                    MilestoneTable.typeColumn.name + " IN " + BitFlags.toBitString(typeMask.get());
            Cursor cursor = database.rawQuery(query, new String[] { startDate, endDate });
            try {
                // If no row matches, the result is an empty month list, not a year of empty
                // months.
                if (cursor.moveToFirst()) {
                    marks = new YearMarks(
                            Calendar.getInstance(UserContextManager.getManagerContext().getTimeZone()).get(Calendar.YEAR));
                    MilestoneColumnIndexes indexes = new MilestoneColumnIndexes(cursor);
                    // Rows are applied to the year's marks in cursor order.
                    do {
                        MilestoneRecord milestone = new MilestoneRecord(cursor, indexes);
                        marks.applyMilestone(milestone);
                    } while (cursor.moveToNext());
                } else {
                    marks = null;
                }
            } finally {
                cursor.close();
            }
        } finally {
            // The helper is closed even when the query throws.
            helper.close();
        }
        return buildListResult(syncStatus, marks == null ? Collections.<MonthMarks>emptyList() : marks.months);
    }

}
