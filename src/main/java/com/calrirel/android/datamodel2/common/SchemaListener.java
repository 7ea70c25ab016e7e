/*
 * Declares the callbacks a table offers for clearing, upgrading, listing and creating its tables.
 * EntityTable passes extra instances of it to its superclass constructor.
 */
package com.calrirel.android.datamodel2.common;

import android.database.sqlite.SQLiteDatabase;

import java.util.Collection;

/**
 * Controls database schema creation and upgrades
 */
public interface SchemaListener {
    void clearTable(SQLiteDatabase db, boolean first);

    void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion);

    void addTableNames(Collection<String> tableNames);

    void createTables(SQLiteDatabase db);
}
