/*
 * Base loader for a roster screen. It keeps a sort column and direction that persist as ordinals
 * in a Bundle and runs the row query passed in at construction against the readable database. It
 * then marks rows whose person appears more than once and wraps the rows with an empty-day flag.
 * Subclasses supply the filter clause and its arguments, and may override applyFilter to drop rows
 * after duplicate marking.
 */
package com.calrirel.android.roster2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.calrirel.android.appstate.DatabaseHelper;
import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.datamodel2.common.BusinessUnitLoader;
import com.calrirel.android.datamodel2.common.ListBasedLoader;
import com.calrirel.android.datamodel2.common.ListResult;
import com.calrirel.android.datamodel2.common.SyncStatus;
import com.calrirel.android.datamodel2.common.WeekCalendarRepository;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class RosterList<R extends BusinessUnit, RR extends WeekCalendarRepository<R>,
        RSV extends RosterItem, RLR extends ListResult<RSV>>
        extends ListBasedLoader<R, RR, RSV, RLR> {

    /**
     * Arguments store these constants by ordinal, so reordering them changes what saved arguments
     * decode to.
     */
    public enum SortOrder {
        BY_SHIFT_DATE,
        BY_JOB_CODE,
        BY_JOB_TITLE,
        BY_FIRST_LAST,
        BY_LAST_FIRST
    }

    protected final RosterListQuery<R, ? extends RosterEntry> roster;
    private final RosterSortQuery<RSV, RLR> rosterQuery;

    protected SortOrder sortOrder;
    protected com.calrirel.android.datamodel2.common.SortOrder sortDirection;

    protected RosterList(Context context, Bundle args, RR repository,
                         RosterListQuery<R, ? extends RosterEntry> roster,
                         RosterSortQuery<RSV, RLR> query) {
        super(context, args, repository);
        this.roster = roster;
        rosterQuery = query;
        int n = args.getInt("sort_order");
        // A missing key reads as 0, the first constant; an out-of-range value throws
        // ArrayIndexOutOfBoundsException.
        sortOrder = SortOrder.values()[n];
        n = args.getInt("sort_direction");
        sortDirection = com.calrirel.android.datamodel2.common.SortOrder.values()[n];
    }

    public static Bundle createArguments(String businessUnitId, SortOrder sortOrder,
                                            com.calrirel.android.datamodel2.common.SortOrder
                                                sortDirection,
                                            boolean forceReload) {
        Bundle args = BusinessUnitLoader.createArguments(businessUnitId, forceReload, false);
        args.putInt("sort_order", sortOrder.ordinal());
        args.putInt("sort_direction", sortDirection.ordinal());
        return args;
    }

    @Override
    public void restoreState(Bundle args) {
        super.restoreState(args);
        int n = args.getInt("sort_order");
        sortOrder = SortOrder.values()[n];
        n = args.getInt("sort_direction");
        sortDirection = com.calrirel.android.datamodel2.common.SortOrder.values()[n];
    }

    /**
     * Checks whether this roster table has any row for the unit whose period covers the given
     * date: start at or before it and end strictly after it. The same string is bound to both
     * comparisons.
     */
    protected boolean hasOtherRows(SQLiteDatabase db, String startDate) {
        String query = "SELECT " + IdTable.idColumn +
                " FROM " + roster.getTableName() +
                " WHERE (" +
                BusinessUnitTable.startDateColumn + " <=?" +
                " AND " +
                BusinessUnitTable.endDateColumn + " >?" +
                ") AND (" +
                BusinessUnitTable.businessUnitIdColumn + "=?);";
        Cursor cursor = db.rawQuery(query, new String[]{startDate, startDate, businessUnitId});
        try {
            // Only existence matters, so the first row is enough, and the cursor is closed even if
            // moving fails.
            return cursor.moveToFirst();
        }
        finally {
            cursor.close();
        }
    }

    @Override
    protected RLR buildResult(SyncStatus syncStatus, List<RSV> list) {
        return rosterQuery.wrap(syncStatus, list, false);
    }

    protected RLR queryRosterPage(SyncStatus syncStatus, String startDate, String rosterClause, String... rosterArgs) {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        List<RSV> rows;
        boolean isEmptyDay;
        try {
            rows = rosterQuery.queryRows(db, rosterClause, rosterArgs, "", sortOrder, sortDirection);
            // isEmptyDay is true only when no rows matched and no stored period for the unit
            // covers the start date.
            isEmptyDay = rows.isEmpty() && !hasOtherRows(db, startDate);
        }
        finally {
            databaseHelper.close();
        }

        if (!rows.isEmpty()) {
            // Keeps the first row seen per person id; every later row with that id flags itself
            // and the first row. For persons A, B, A, the first and third rows are marked and B is
            // not.
            Map<String, RSV> personIds  = new HashMap<>();
            for (RSV row : rows) {
                RSV collision = personIds.get(row.personId);
                if (collision == null) {
                    personIds.put(row.personId, row);
                    continue;
                }

                collision.duplicate = true;
                row.duplicate = true;
            }
        }
        // Filtering runs after duplicate marking and after isEmptyDay is computed, so neither is
        // recalculated for the filtered list.
        rows = applyFilter(rows);
        return rosterQuery.wrap(syncStatus, rows, isEmptyDay);
    }

    protected List<RSV> applyFilter(List<RSV> rows) {
        return rows;
    }
}
