/*
 * Loads roster entries as one flat list from the local database, including shift offers when the
 * inherited flag is set. While it has observers it also registers with ShiftOfferRepository, and
 * it removes that registration before the base one.
 */
package com.calrirel.android.roster3;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.calrirel.android.appstate.DatabaseHelper;
import com.calrirel.android.data.shiftoffer.ShiftOfferRepository;
import com.calrirel.android.datamodel2.common.SyncStatus;

import java.util.List;

public class ShiftOfferListLoader extends IncludeOffersLoaderBase<RosterEntry, ShiftOfferListData> {
    public ShiftOfferListLoader(Context context, Bundle args) { super(context, args); }

    @Override
    protected void onObserverRegistered() {
        super.onObserverRegistered();
        ShiftOfferRepository.getInstance().addObserver(this);
    }

    @Override
    protected void onObserverUnregistered() {
        ShiftOfferRepository.getInstance().removeObserver(this);
        super.onObserverUnregistered();
    }

    @Override
    protected ShiftOfferListData buildResult(SyncStatus loadState, List<RosterEntry> entries) {
        return new ShiftOfferListData(loadState, entries);
    }

    @Override
    protected ShiftOfferListData buildCachedResult(SyncStatus loadState) {
        List<RosterEntry> result;
        DatabaseHelper helper = DatabaseHelper.getInstance();
        SQLiteDatabase db = helper.getReadableDatabase();
        try {
            // A null orderBy leaves the ordering to queryRosterShiftsSorted, and entries are read
            // straight from the cursor with no grouping, unlike RosterLoader2.
            Cursor c = RosterRepository.queryRosterShiftsSorted(db, null, mIncludeShiftOffers, null, null);
            try {
                result = RosterRepository.readRosterEntries(c);
            } finally {
                c.close();
            }
        } finally {
            // The cursor and the helper are each closed in a finally block, the cursor first.
            helper.close();
        }
        return new ShiftOfferListData(loadState, result);
    }
}
