/*
 * Counts two groups of milestones in the home window with one aggregate query that uses two
 * conditional sums. The first group is birthdays; the second is the default milestone types other
 * than FirstDay. The date range and the intersected type mask come from
 * BaseMilestoneCountLoader.buildResult. This class supplies only its mask, the SQL and the zero
 * result.
 */
package com.calrirel.android.calendar;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.calrirel.android.datamodel2.common.ResultSnapshot;

/**
 * A loader that provides counts for the upcoming N days of birthdays and
 * anniversaries.  The time window used for the counts is obtained
 * from HomeWindowLoader.
 */
public class BirthdayAnniversaryLoader extends BaseMilestoneCountLoader<BirthdayAnniversaryCounts> {

    /** All milestone types except FirstDay */
    private static final int birthdayAnniversaryMask =
            MilestoneType.allMask & ~MilestoneType.FirstDay.bitFlag;

    /** Default milestone types except FirstDay, counted as anniversaries */
    private static final String anniversaryTypesSql =
            MilestoneType.describeMask(MilestoneType.defaultMask & ~MilestoneType.FirstDay.bitFlag);

    public BirthdayAnniversaryLoader(Context context, Bundle args) {
        super(context, args);
    }

    @Override
    protected int getTypeMask() { return birthdayAnniversaryMask; }

    @Override
    protected BirthdayAnniversaryCounts queryCounts(
            SQLiteDatabase cursorDatabase,
            ResultSnapshot snapshot,
            String startDate, String endDate,
            int typeMask) {
        // An aggregate query without GROUP BY returns one row even when nothing matches. These
        // zero defaults cover a cursor that has no row at all.
        int birthdayCount = 0;
        int anniversaryCount = 0;
        // The WHERE clause limits rows to the window and to the passed mask, and the two CASE sums
        // then split those rows. A row adds to BIRTHDAY when its stored type equals Birthday's
        // ordinal, and to ANNIVERSARY when its type is in anniversaryTypesSql. Types are stored as
        // ordinals by MilestoneTable, so the ordinal comparison matches stored rows.
        String query =
                "SELECT " +
                        "SUM(CASE WHEN " + MilestoneTable.typeColumn.name + "=" + MilestoneType.Birthday.ordinal() +
                        " THEN 1 ELSE 0 END) AS BIRTHDAY, " +
                        "SUM(CASE WHEN " + MilestoneTable.typeColumn.name + " IN " + anniversaryTypesSql +
                        " THEN 1 ELSE 0 END) AS ANNIVERSARY " +
                        "FROM mgr_milestone " +
                        "WHERE " +
                        MilestoneTable.dateColumn.name + ">=? AND " +
                        MilestoneTable.dateColumn.name + "<? AND " +
                        MilestoneTable.typeColumn.name + " IN " + MilestoneType.describeMask(typeMask);
        // Both dates are bound as parameters and compared as ISO yyyy-mm-dd text, which sorts in
        // date order.
        Cursor cursor = cursorDatabase.rawQuery(query, new String[] { startDate, endDate });
        try {
            if (cursor.moveToFirst()) {
                birthdayCount = cursor.getInt(cursor.getColumnIndex("BIRTHDAY"));
                anniversaryCount = cursor.getInt(cursor.getColumnIndex("ANNIVERSARY"));
            }
        } finally {
            cursor.close();
        }
        // snapshot.result is passed through as the sync status of the counts.
        return new BirthdayAnniversaryCounts(snapshot.result, birthdayCount, anniversaryCount);
    }

    @Override
    protected BirthdayAnniversaryCounts emptyCounts(ResultSnapshot snapshot) {
        return new BirthdayAnniversaryCounts(snapshot.result, 0, 0);
    }

}
