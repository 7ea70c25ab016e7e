/*
 * Counts FirstDay milestones in the home window with a single COUNT(*) query.
 * BaseMilestoneCountLoader intersects the user's enabled types with the FirstDay bit returned
 * here. When FirstDay is disabled, the zero result from emptyCounts is returned and no query runs.
 */
package com.calrirel.android.calendar;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.calrirel.android.datamodel2.common.ResultSnapshot;
import com.calrirel.android.logging.BitFlags;

/**
 * A loader providing a count of FirstDay records within the home window.
 */
public class FirstDayLoader extends BaseMilestoneCountLoader<FirstDayCount> {

    public FirstDayLoader(Context context, Bundle args) {
        super(context, args);
    }

    @Override
    protected int getTypeMask() {
        // Single-bit mask for FirstDay. buildResult queries only when the user's mask also has
        // this bit set.
        return BitFlags.enumToBit(MilestoneType.FirstDay);
    }

    @Override
    protected FirstDayCount queryCounts(
            SQLiteDatabase cursorDatabase,
            ResultSnapshot snapshot,
            String startDate, String endDate,
            int typeMask) {
        int firstDayCount = 0;
        // COUNT(*) returns one row even when nothing matches, so FIRSTDAY reads as 0 rather than
        // missing. The type filter compares against FirstDay's stored ordinal.
        String query =
                "SELECT COUNT(*) AS FIRSTDAY " +
                "FROM mgr_milestone " +
                "WHERE " +
                MilestoneTable.dateColumn.name + ">=? AND " +
                MilestoneTable.dateColumn.name + "<? AND " +
                MilestoneTable.typeColumn.name + "=" + MilestoneType.FirstDay.ordinal();
        Cursor cursor = cursorDatabase.rawQuery(query, new String[] { startDate, endDate });
        try {
            if (cursor.moveToFirst()) {
                firstDayCount = cursor.getInt(cursor.getColumnIndex("FIRSTDAY"));
            }
        } finally {
            cursor.close();
        }
        // The snapshot's result is reused as the sync status of the count.
        return new FirstDayCount(snapshot.result, firstDayCount);
    }

    @Override
    protected FirstDayCount emptyCounts(ResultSnapshot snapshot) {
        return new FirstDayCount(snapshot.result, 0);
    }

}
