/*
 * Reads a day's shifts by joining mgr_roster_shift to its parent mgr_roster row and turning each
 * joined row into a RosterShiftRow. queryRows builds and runs the SQL from the selection, filter
 * and sort clauses it is handed. readShifts walks the cursor and shares one BusinessUnitSummary
 * per roster id among that roster's shifts. wrap packages the rows into a RosterShiftList.
 */
package com.calrirel.android.roster;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.roster2.BusinessUnitColumns;
import com.calrirel.android.roster2.BusinessUnitSummary;
import com.calrirel.android.roster2.RosterList;
import com.calrirel.android.roster2.RosterSortQuery;
import com.calrirel.android.datamodel2.common.SortOrder;
import com.calrirel.android.datamodel2.common.SyncStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Retrieves shifts for a date
 */
public class RosterShiftQuery extends RosterSortQuery<RosterShiftRow, RosterShiftList> {

    /**
     * Parses cursor into a list of shifts
     * @param cursor query result containing both roster and shift properties
     */
    protected static List<RosterShiftRow> readShifts(Cursor cursor) {
        // Keyed by roster id so each roster's summary is built only once; three shifts from one
        // roster yield one summary object that all three rows reference.
        Map<String, BusinessUnitSummary> summaries = new HashMap<String, BusinessUnitSummary>();
        List<RosterShiftRow> shifts = new ArrayList<RosterShiftRow>();
        // An empty cursor returns an empty list, and column indexes are resolved only when a first
        // row exists.
        if (cursor.moveToFirst()) {
            BusinessUnitColumns rosterColumns = new RosterColumns(cursor);
            RosterShiftRowColumns shiftColumns = new RosterShiftRowColumns(cursor);
            do {
                String id = cursor.getString(rosterColumns.rosterIdIndex);
                BusinessUnitSummary summary = summaries.get(id);
                if (summary == null) {
                    summary = new BusinessUnitSummary(cursor, rosterColumns);
                    summaries.put(id, summary);
                }
                shifts.add(new RosterShiftRow(cursor, shiftColumns, summary));
            } while (cursor.moveToNext());
        }
        return shifts;
    }

    @Override
    protected List<RosterShiftRow> queryRows(SQLiteDatabase db, String selection, String[] selectionArgs,
                                             String filterClause, RosterList.SortOrder rosterSort,
                                             SortOrder daySort) {
        String sortClause = sortClause(rosterSort, daySort, "mgr_roster_shift");

        // The selection goes into WHERE, while the filter clause text is placed at the start of
        // ORDER BY, ahead of the sort clause. Shift columns are table-qualified and roster columns
        // come from the roster table's aliased list.
        String sql = "SELECT " + RosterShiftStore.shiftTable.getQualifiedColumns() + ", " +
                RosterStore.rosterTable.getAliasedColumns()+
                " FROM mgr_roster_shift JOIN mgr_roster ON mgr_roster_shift." + com.calrirel.android.roster2.RosterTable.rosterId +
                " = mgr_roster." + IdTable.idColumn +
                " WHERE " + selection +
                " ORDER BY " + filterClause + sortClause + ";";

        Cursor cursor = db.rawQuery(sql, selectionArgs);
        // The cursor is closed in finally, even when row parsing throws.
        try {
            return readShifts(cursor);
        } finally {
            cursor.close();
        }
    }

    @Override
    protected RosterShiftList wrap(SyncStatus syncStatus, List<RosterShiftRow> rows, boolean preserveOrder) {
        return new RosterShiftList(syncStatus, rows, preserveOrder);
    }
}
