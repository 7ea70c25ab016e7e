package com.calrirel.android.roster3;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.calrirel.android.appstate.DatabaseHelper;
import com.calrirel.android.roster2.BusinessUnitTable;
import com.calrirel.android.data.shiftoffer.ShiftOfferRepository;
import com.calrirel.android.datamodel2.common.SyncStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Loader that builds the roster as a list of groups, each holding the shifts that share one group
 * key.
 */
public class RosterLoader2 extends IncludeOffersLoaderBase<RosterGroup, RosterData> {
    public RosterLoader2(Context context, Bundle args) {super(context, args);}

    /**
     * The "refresh" flag travels alongside the include-offers flag set by the base class.
     */
    public static Bundle createArgs(boolean refresh, boolean includeShiftOffers, int unused) {
        Bundle b = IncludeOffersLoaderBase.createArgs(includeShiftOffers);
        b.putBoolean("refresh", refresh);
        return b;
    }

    @Override
    protected void onObserverRegistered() {
        // Also observing ShiftOfferRepository makes changes to shift offers reload the roster.
        super.onObserverRegistered();
        ShiftOfferRepository.getInstance().addObserver(this);
    }

    @Override
    protected void onObserverUnregistered() {
        // Unregisters in the reverse order of registration.
        ShiftOfferRepository.getInstance().removeObserver(this);
        super.onObserverUnregistered();
    }

    @Override
    protected RosterData buildResult(SyncStatus loadState, List<RosterGroup> entries) {
        return new RosterData(loadState, entries);
    }

    @Override
    protected RosterData buildCachedResult(SyncStatus loadState) {
        List<RosterGroup> groups = new ArrayList<RosterGroup>();
        List<RosterGroup> result;

        DatabaseHelper helper = DatabaseHelper.getInstance();
        SQLiteDatabase db = helper.getReadableDatabase();
        try {
            String lastId = null;
            // Grouping below only merges adjacent rows, so rows sharing a key must come out next
            // to each other under this start-date ordering.
            String sql = "SELECT " + RosterTable.rosterSchema.getQualifiedColumns() + " FROM emp_roster ORDER BY " + BusinessUnitTable.startDateLocalColumn + " ASC";
            Cursor c = db.rawQuery(sql, null);
            try {
                if (c.moveToFirst()) {
                    RosterGroupCursorIndex index = new RosterGroupCursorIndex(c);
                    do {
                        // A new group starts whenever the key differs from the previous row's
                        String s = c.getString(index.keyIndex);
                        // lastId starts null, so the first row always opens a group.
                        if (!s.equals(lastId)) {
                            lastId = s;
                            groups.add(new RosterGroup(c, index));
                        }
                    } while (c.moveToNext());
                }
            } finally {
                c.close();
            }

            String orderBy = "emp_roster." + BusinessUnitTable.startDateLocalColumn + " ASC";
            // Shifts are ordered by the same start-date column as the groups, so they can be
            // placed into the groups in one pass.
            c = RosterRepository.queryRosterShiftsSorted(db, null, mIncludeShiftOffers, orderBy, null);
            try {
                result = RosterRepository.groupRosterByDate(c, groups);
            } finally {
                c.close();
            }

        } finally {
            // Runs even when a query throws, after both cursors are closed.
            helper.close();
        }

        return new RosterData(loadState, result);
    }
}
