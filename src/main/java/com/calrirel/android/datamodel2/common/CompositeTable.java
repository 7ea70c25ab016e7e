package com.calrirel.android.datamodel2.common;

import android.database.sqlite.SQLiteDatabase;

import java.util.Collection;
import java.util.List;

/**
 * A table that is composed of a set of normalized tables
 * 
 * 
 * @param <E>
 */
public abstract class CompositeTable<E extends Entity, C extends CursorColumns> extends CachedTable<E, C> {

    /**
     * Child tables; whether there are any decides replace versus insert-or-replace on writes.
     */
    private final SchemaListener[] tables;
    private final boolean hasTables;

    protected CompositeTable(String tableName, SchemaListener... tables) {
        super(tableName);
        this.tables = tables;
        hasTables = tables.length > 0;
    }

    public void writeAll(SQLiteDatabase db, List<E> records) {
        if (hasTables) {
            getRepository().replaceAll(db, records);
        } else {
            getRepository().insertOrReplaceAll(db, records);

        }
    }

    /**
     * Delete all rows, child tables first in reverse order
     * @param db
     *            - the database the tables are on
     */
    @Override
    public void clearTable(SQLiteDatabase db, boolean verifyFK) {
        // Children are cleared last to first, then this table, so rows that reference a parent go
        // before it.
        for (int i = tables.length - 1; i >= 0; i--) {
            tables[i].clearTable(db, verifyFK);
        }
        super.clearTable(db, verifyFK);
    }

    /** On upgrade drop and recreate all tables */
    @Override
    public void upgradeTable(SQLiteDatabase db, int startVersion, int endVersion) {
        // This table is upgraded first, then the children in list order.
        super.upgradeTable(db, startVersion, endVersion);
        for (SchemaListener table : tables) {
            table.upgradeTable(db, startVersion, endVersion);
        }
    }

    /**
     * Adds all the tables to tableNames
     */
    @Override
    public void addTableNames(Collection<String> tableNames) {
        super.addTableNames(tableNames);
        for (SchemaListener schemaListener : tables) {
            schemaListener.addTableNames(tableNames);
        }
    }

    /** Create all tables */
    @Override
    public void createTables(SQLiteDatabase db) {
        // This table is created before the children so they can reference it.
        super.createTables(db);
        for (SchemaListener table : tables) {
            table.createTables(db);
        }
    }

    @Override
    public void deleteRow(SQLiteDatabase db, E current) {
        // Same choice as writeAll, applied to one record.
        if (hasTables) {
            getRepository().replace(db, current);
        } else {
            getRepository().insertOrReplace(db, current);

        }
    }

}
