/*
 * Loads one employee contact by person id for a detail screen. fetchEntity reads the repository
 * snapshot, hides an error state when stored data exists, then looks the row up in the local
 * employee_contacts table. A first miss starts a full server reload and reports load in progress,
 * and a later miss reports not found. The refreshRequested flag carries that state across calls.
 */
package com.calrirel.android.model.employeecontact;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.calrirel.android.appstate.DatabaseHelper;
import com.calrirel.android.datamodel2.common.CachedLoader;
import com.calrirel.android.datamodel2.common.LoadReason;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.RepositoryStatus;
import com.calrirel.android.datamodel2.common.ResultSnapshot;
import com.calrirel.android.datamodel2.common.SyncStatus;

import java.util.concurrent.atomic.AtomicBoolean;

public class ContactDetailLoader extends
        CachedLoader<ContactWithBusinessUnits, EmployeeContactRepository, ContactDetailResult> {
    /**
     * Set by any server refresh this loader starts, so fetchEntity triggers at most one automatic
     * refresh.
     */
    private final AtomicBoolean refreshRequested = new AtomicBoolean(false);

    public ContactDetailLoader(Context context, Bundle args) {
        super(context, args, EmployeeContactRepository.getInstance());
    }

    @Override
    public void refreshFromServer(String entityId, LoadReason reason) {
        refreshRequested.set(true);
        // The whole contact list is reloaded, not just the single entity
        repository.load(reason, logTag, false);
    }

    @Override
    public ContactDetailResult resultForReason(RefreshTrigger trigger) {
        return new ContactDetailResult(LoadState.SERVER_LOAD_IN_PROGRESS, trigger);
    }

    @Override
    protected ContactDetailResult fetchEntity(String entityId, RefreshTrigger trigger) {
        ResultSnapshot snapshot = repository.getSnapshot();
        SyncStatus returnStatus = snapshot.result;
        RepositoryStatus returnRepoStatus = snapshot.status;
        // With data already stored, a failed sync still counts as complete and filled, so the
        // stored row is shown rather than an error.
        if (snapshot.filled) {
            if (returnStatus.phase == LoadState.ERROR) {
                returnStatus = new SyncStatus(LoadState.COMPLETE, returnStatus.trigger);
            }
            if (returnRepoStatus == RepositoryStatus.ERROR) {
                returnRepoStatus = RepositoryStatus.FILLED;
            }
        }

        ContactDetailResult result = new ContactDetailResult(returnStatus, trigger);

        // The table is read only when the repository holds data; otherwise the result carries just
        // the status and a null contact.
        if (returnRepoStatus == RepositoryStatus.FILLED) {
            DatabaseHelper helper = DatabaseHelper.getInstance();
            SQLiteDatabase db = helper.getReadableDatabase();
            try {
                Cursor cursor = db.rawQuery(
                        "SELECT * FROM employee_contacts" +
                                " WHERE " + ContactStatementBinder.personIdColumn +
                                " = ?",
                        new String[] { String.valueOf(entityId) });
                try {
                    if (cursor.moveToFirst()) {
                        ContactCursorIndices indices = new ContactCursorIndices(cursor);
                        result.contact = new EmployeeContact(cursor, indices);
                    } else if (!refreshRequested.getAndSet(true)) {
                        refreshFromServer(entityId, LoadReason.FOREGROUND_LOAD);
                        // The finally blocks still close the cursor and the helper on this early
                        // return.
                        return this.resultForReason(trigger);
                    } else {
                        result.setNotFound();
                    }
                } finally {
                    cursor.close();
                }
            } finally {
                helper.close();
            }
        }

        return result;
    }
}
