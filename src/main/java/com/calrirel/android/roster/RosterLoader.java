/*
 * Loads a single roster shift by id from the local database, using the ManagerRosterRepository
 * fill status to decide whether the cache can be read. Server refreshes go through the
 * repository's load method, and the pending state is reported as SERVER_LOAD_IN_PROGRESS.
 */
package com.calrirel.android.roster;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.calrirel.android.appstate.DatabaseHelper;
import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.datamodel2.common.FillStatus;
import com.calrirel.android.datamodel2.common.LoadReason;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.CachedLoader;
import com.calrirel.android.datamodel2.common.StatusSnapshot;
import com.calrirel.android.datamodel2.common.SyncStatus;

public class RosterLoader extends CachedLoader<Roster, ManagerRosterRepository, RosterResult> {


    public RosterLoader(final Context context, Bundle args) {
        super(context, args, ManagerRosterRepository.getInstance());
    }

    @Override
    public void refreshFromServer(String id, LoadReason loadReason) {
        // The id argument is not used. The repository load gets the reason, the log tag and false.
        repository.load(loadReason, logTag, false);
    }

    @Override
    public RosterResult resultForReason(RefreshTrigger refreshTrigger) {
        return new RosterResult(LoadState.SERVER_LOAD_IN_PROGRESS, refreshTrigger);
    }

    @Override
    protected RosterResult fetchEntity(String id, RefreshTrigger refreshTrigger) {
        StatusSnapshot status = repository.getRefreshController();
        RosterResult result =
                new RosterResult(new SyncStatus(status), refreshTrigger);
        // Rows are read only when the cache is FILLED or CONFLICT. In any other state the result
        // carries only the sync status, and shift stays null.
        if ((status.status == FillStatus.FILLED) || (status.status == FillStatus.CONFLICT)) {
            DatabaseHelper helper = DatabaseHelper.getInstance();
            SQLiteDatabase shiftDb = helper.getReadableDatabase();
            try {
                // Queries by the loader's entityId. A missing row marks the result as not found,
                // which differs from a cache that was not ready.
                Cursor c = shiftDb.query("mgr_roster_shift", null,
                        IdTable.idColumn + "=?", new String[]{entityId}, null, null, null);
                try {
                    if (c.moveToFirst()) {
                        RosterShiftColumns cache = RosterShiftStore.getInstance().loadCache(c);
                        result.shift = new RosterShift(c, cache, null);
                    } else {
                        result.setNotFound();
                    }
                } finally {
                    c.close();
                }
            } finally {
                // The helper is closed after the cursor, on success and on exception.
                helper.close();
            }
        }
        return result;
    }
}
