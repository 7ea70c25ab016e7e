/*
 * Singleton table descriptor for the refresh_timer table; rows are reached through the static
 * RefreshTable repository, and createCache always throws UnsupportedOperationException, so this
 * table builds no cursor column caches.
 */
package com.calrirel.android.datamodel2.common;

import android.database.Cursor;

import com.calrirel.android.datamodel.columns.EntityTable;

public class RefreshTimerTable extends CachedTable<RefreshTimer, CursorColumns> {

    private final static RefreshTimerTable instance = new RefreshTimerTable(); 

    public static final RefreshTable refreshTimerTable = new RefreshTable("refresh_timer");
    

    public static RefreshTimerTable getInstance() {
        return instance;
    }

    /**
     * Private, so getInstance is the only way to obtain it.
     */
    private RefreshTimerTable() {
        super("refresh_timer");
    }

    @Override
    protected CursorColumns createCache(Cursor in) {
        throw new UnsupportedOperationException();
    }

    @Override
    public EntityTable<RefreshTimer> getRepository() {
        return refreshTimerTable;
    }
}
