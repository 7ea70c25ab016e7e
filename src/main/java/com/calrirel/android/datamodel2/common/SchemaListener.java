package com.calrirel.android.datamodel2.common;

import android.database.sqlite.SQLiteDatabase;

import java.util.Collection;

/**
 * Controls database schema creation and upgrades
 */
public interface SchemaListener {
    void createTable(SQLiteDatabase db, boolean first);

    void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion);

    /**
     * Takes no database handle, unlike the other three methods.
     */
    void deleteRows(Collection<String> staleSelectors);

    void dropTable(SQLiteDatabase db);
}
