/*
 * Turns a roster list's sort choice into SQL ORDER BY text and declares how subclasses load and
 * wrap rows. RosterList calls queryRows with its filter clause, arguments and sort settings, then
 * passes the rows and an empty-day flag to wrap. sortClause is available to subclasses for
 * building the ordering.
 */
package com.calrirel.android.roster2;

import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.datamodel2.common.ListResult;
import com.calrirel.android.datamodel2.common.SortOrder;
import com.calrirel.android.datamodel2.common.SyncStatus;

import java.util.List;

public abstract class RosterSortQuery<RSV extends RosterItem, RLR extends ListResult<RSV>> {

    protected static String sortClause(RosterList.SortOrder sortOrder,
                                       SortOrder sortDirection, String rosterAlias) {
        // Any value other than ASC, including null, sorts descending; a null sortOrder makes the
        // switch throw NullPointerException.
        String direction = sortDirection == SortOrder.ASC ? " ASC" : " DESC";
        switch (sortOrder) {
            // Text keys compare case-insensitively, with start and then end date as tie-breakers,
            // all in the same direction. With alias "r", each key is written as "r." plus the
            // column's string form.
            case BY_JOB_TITLE:
                return rosterAlias + "." + RosterTable.jobTitle + " COLLATE NOCASE" + direction + ", " +
                        rosterAlias + "." + RosterTable.startDate + " " + direction + ", " +
                        rosterAlias + "." + RosterTable.endDate + " " + direction;
            case BY_JOB_CODE:
                return rosterAlias + "." + RosterTable.jobCode + " COLLATE NOCASE" + direction + ", " +
                        rosterAlias + "." + RosterTable.startDate + " " + direction + ", " +
                        rosterAlias + "." + RosterTable.endDate + " " + direction;
            case BY_LAST_FIRST:
                return rosterAlias + "." + RosterTable.lastName + " COLLATE NOCASE" + direction + ", " +
                        rosterAlias + "." + RosterTable.firstName + " COLLATE NOCASE" + direction + ", " +
                        rosterAlias + "." + RosterTable.startDate + " " + direction + ", " +
                        rosterAlias + "." + RosterTable.endDate + " " + direction;
            case BY_FIRST_LAST:
                return rosterAlias + "." + RosterTable.firstName + " COLLATE NOCASE" + direction + ", " +
                        rosterAlias + "." + RosterTable.lastName + " COLLATE NOCASE" + direction + ", " +
                        rosterAlias + "." + RosterTable.startDate + " " + direction + ", " +
                        rosterAlias + "." + RosterTable.endDate + " " + direction;
            case BY_SHIFT_DATE:
                // Date order comes first here, with first name only as the last tie-breaker.
                return rosterAlias + "." + RosterTable.startDate + " " + direction + ", " +
                        rosterAlias + "." + RosterTable.endDate + " " + direction + ", " +
                        rosterAlias + "." + RosterTable.firstName + " COLLATE NOCASE " + direction;
        }
        // Reached only if a constant has no case, in which case callers get null for the ordering.
        return null;
    }

    /**
     * RosterList passes its computed empty-day flag from queryRosterPage and false from
     * buildResult.
     */
    protected abstract RLR wrap(SyncStatus syncStatus, List<RSV> rows, boolean emptyShiftList);

    protected abstract List<RSV> queryRows(SQLiteDatabase db, String rosterClause,
                                           String[] rosterArgs, String groupBy,
                                           RosterList.SortOrder sortOrder,
                                           SortOrder sortDirection);
}
