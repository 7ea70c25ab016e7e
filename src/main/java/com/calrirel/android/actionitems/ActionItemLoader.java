/*
 * Loads one action item by id from the local table once the repository snapshot reports it is
 * filled. On the first local miss, it starts one repository load from the server and reports
 * server-load-in-progress, and later misses report not found. The fetchAttempted flag limits this
 * to one load per loader instance.
 */
package com.calrirel.android.actionitems;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.datamodel2.common.CachedLoader;
import com.calrirel.android.datamodel2.common.LoadReason;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.RepositoryStatus;
import com.calrirel.android.datamodel2.common.ResultSnapshot;
import com.calrirel.android.datamodel2.common.SyncStatus;
import com.calrirel.android.appstate.DatabaseHelper;

import java.util.concurrent.atomic.AtomicBoolean;

public class ActionItemLoader extends CachedLoader<ActionItem, ActionItemRepository, ActionItemLoadState> {

    /**
     * Atomic, so the check-and-set in fetchEntity is a single step even when calls overlap.
     */
    private final AtomicBoolean fetchAttempted;

    public ActionItemLoader(Context context, Bundle arguments) {
        super(context, arguments, ActionItemRepository.getInstance());
        fetchAttempted = new AtomicBoolean(false);
    }

    @Override
    public void refreshFromServer(String id, LoadReason loadReason) {
        // Marks the attempt before loading, so a later miss in fetchEntity reports not found
        // instead of loading again. The id is not passed on, because the repository load call
        // takes only the reason, the log tag and a false flag.
        fetchAttempted.set(true);
        this.repository.load(loadReason, logTag, false);
    }

    @Override
    public ActionItemLoadState resultForReason(RefreshTrigger trigger) {
        return new ActionItemLoadState(LoadState.SERVER_LOAD_IN_PROGRESS, trigger);
    }

    @Override
    protected ActionItemLoadState fetchEntity(String entityId, RefreshTrigger trigger) {
        ResultSnapshot snapshot = this.repository.getSnapshot();
        SyncStatus syncStatus = snapshot.result;
        RepositoryStatus repositoryStatus = snapshot.status;

        // cached data stays usable when only the last refresh failed
        if (snapshot.filled) {
            // For example, a filled snapshot whose phase is ERROR is reported as COMPLETE with its
            // original trigger.
            if (syncStatus.phase == LoadState.ERROR) {
                syncStatus = new SyncStatus(LoadState.COMPLETE, syncStatus.trigger);
            }
            if (repositoryStatus == RepositoryStatus.ERROR) {
                repositoryStatus = RepositoryStatus.FILLED;
            }
        }

        ActionItemLoadState loadState = new ActionItemLoadState(syncStatus, trigger);
        // For any other repository status, loadState is returned with no item and the database is
        // not touched.
        if (repositoryStatus == RepositoryStatus.FILLED) {

            DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
            SQLiteDatabase database = databaseHelper.getReadableDatabase();

            try {
                // String.valueOf turns a null id into the text "null" instead of failing.
                Cursor cursor = database.rawQuery(
                        "SELECT * FROM action_items WHERE " +
                                IdTable.idColumn + " = ?", new String[]{String.valueOf(entityId)}
                );

                try {
                    if (cursor.moveToFirst()) {
                        loadState.actionItem = new ActionItem(cursor, new ActionItemColumnIndexes(cursor));
                    } else {
                        // getAndSet returns the old value, so only a miss with no earlier attempt
                        // starts a server load. The in-progress state it returns replaces the one
                        // built from the snapshot.
                        if (!fetchAttempted.getAndSet(true)) {
                            refreshFromServer(entityId, LoadReason.FOREGROUND_LOAD);
                            loadState = resultForReason(trigger);
                        } else {
                            // A miss after an attempt was already made is reported as not found.
                            loadState.setNotFound();
                        }
                    }
                } finally {
                    cursor.close();
                }
            } finally {
                databaseHelper.close();
            }
        }

        return loadState;
    }
}
