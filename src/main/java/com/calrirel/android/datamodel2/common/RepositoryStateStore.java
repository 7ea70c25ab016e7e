/*
 * A singleton cached table of per-repository state records, kept in the repository_state table.
 * loadById reads one record and has the repository create a fresh one when no row matches.
 * saveAndNotify upserts a record and then wakes one of two observer groups: one for the manager
 * dashboard or the MeRepository entry, and one for the employee dashboard. Observers are notified
 * only when the saved state is FILLED or ERROR, synchronously on the caller's thread.
 */
package com.calrirel.android.datamodel2.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.datamodel.columns.IdTable;

import java.util.Observer;

/**
 * Stores repository states; saving a filled or failed state notifies the matching observers.
 */
public class RepositoryStateStore extends CachedTable<CachedRecord, CursorColumns> {
    private static final RepositoryStateStore instance = new RepositoryStateStore();

    /**
     * Has the same table name as the store itself and is what getRepository returns.
     */
    public static final CachedRecordTable TABLE = new CachedRecordTable("repository_state");

    /**
     * The two groups are separate observables, so a listener added to one is never called for the
     * other.
     */
    private final NamedObservable meObservers = new NamedObservable();
    private final NamedObservable otherObservers = new NamedObservable();

    private RepositoryStateStore() {
        super("repository_state");
    }

    /**
     * Queries repository_state directly by id. When no row exists, the repository builds a new
     * query record for entityId instead of returning null.
     */
    public static CachedRecord loadById(SQLiteDatabase db, String entityId, EntityRepository<? extends Entity> repository) {

        Cursor cursor = db.query("repository_state", null, IdTable.idColumn + "=?", new String[] { entityId }, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                return repository.createFromCursor(cursor);
            } else {
                return repository.createQuery(entityId);
            }
        } finally {
            cursor.close();
        }

    }

    public static RepositoryStateStore getInstance() {
        return instance;
    }

    //region Observer Management

    public void addOtherObserver(Observer observer) {
        otherObservers.addObserver(observer);
    }

    public void addMeObserver(Observer observer) {
        meObservers.addObserver(observer);
    }

    public void removeOtherObserver(Observer observer) {
        otherObservers.deleteObserver(observer);
    }

    public void removeMeObserver(Observer observer) {
        meObservers.deleteObserver(observer);
    }

    //endregion

    @Override
    protected CachedRecordColumns createCache(Cursor c) {
        return new CachedRecordColumns(c);
    }

    @Override
    public synchronized CachedRecordColumns loadCache(Cursor c) {
        return (CachedRecordColumns) super.loadCache(c);
    }

    @Override
    public com.calrirel.android.datamodel.columns.EntityTable<CachedRecord> getRepository() {
        return TABLE;
    }

    public void saveAndNotify(SQLiteDatabase db, CachedRecord state) {

        // The row is written before any observer runs, so an observer that reads the table sees
        // the new state.
        instance.upsert(db, state);

        // Both groups can fire for one record, for example a manager-dashboard record that is also
        // marked as an employee dashboard. CLEARED states are saved but notify no one.
        if (state.isManagerDashboard || "MeRepository".equals(state.entityId)) {
            if (state.state == RepositoryStatus.FILLED || state.state == RepositoryStatus.ERROR) {
                meObservers.setChanged();
                meObservers.notifyObservers();
            }
        }

        if (state.isEmployeeDashboard) {
            if (state.state == RepositoryStatus.FILLED || state.state == RepositoryStatus.ERROR) {
                otherObservers.setChanged();
                otherObservers.notifyObservers();
            }
        }
    }

}
