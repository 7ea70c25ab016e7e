/*
 * Query strategy for RosterSortQuery: it reads roster shift rows with the sort clause for
 * emp_roster_shift and wraps the rows in a RosterShiftListResult.
 */
package com.calrirel.android.roster3;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.datamodel2.common.SortOrder;
import com.calrirel.android.datamodel2.common.SyncStatus;
import com.calrirel.android.roster2.RosterSortQuery;
import com.calrirel.android.roster2.RosterList;

import java.util.List;

public class RosterShiftListLoader extends RosterSortQuery<RosterEntry, RosterShiftListResult> {

    protected static List<RosterEntry> readShifts(Cursor c) {
        return RosterRepository.readRosterEntries(c);
    }

    @Override
    protected List<RosterEntry> queryRows(SQLiteDatabase db, String where, String[] args, String groupBy, RosterList.SortOrder sort, SortOrder defaultSort) {
        // The caller's groupBy text is placed in front of the sort clause and passed as the sort
        // argument, while the group-by argument is null.
        Cursor cursor = RosterRepository.queryRosterShifts(db, null, groupBy + sortClause(sort, defaultSort, "emp_roster_shift"), where, args);
        // The cursor is closed even if reading the rows throws.
        try {
            return readShifts(cursor);
        } finally {
            cursor.close();
        }
    }

    @Override
    protected RosterShiftListResult wrap(SyncStatus status, List<RosterEntry> rosterEntries, boolean isCurrentRoster) {
        return new RosterShiftListResult(status, rosterEntries, isCurrentRoster);
    }
}
