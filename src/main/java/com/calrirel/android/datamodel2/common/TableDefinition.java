package com.calrirel.android.datamodel2.common;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.calrirel.android.logging.Log2;

import java.util.Collection;

/**
 * A Class for managing the schema of a single table.
 */

public abstract class TableDefinition implements SchemaListener {

    protected final String tableName;

    public TableDefinition(String tableName) {
        super();
        this.tableName = tableName;
    }

    protected abstract String getColumnDefinition();

    /**
     * Delete all rows from the table
     * 
     * @param db
     *            - the database the table is on
     */
    @Override
    public void clearTable(SQLiteDatabase db, boolean verifyFK) {
        // A null where clause deletes every row; the table itself is kept.
        int count = db.delete(getTableName(), null, null);
        if (Log2.isLevelEnabled(Log.VERBOSE))
            Log2.logLong("Cleared " + count + " rows from " + getTableName());
    }

    /** On upgrade drop and recreate the table */
    @Override
    public void upgradeTable(SQLiteDatabase db, int startVersion, int endVersion) {
        // Drops the table, then runs CREATE TABLE through createTable(db). Versions are
        // not checked, so every upgrade empties the table.
        dropTableIfExists(db);
        createTable(db);
    }

    /**
     * Adds the table to tableNames
     */
    @Override
    public void addTableNames(Collection<String> tableNames) {
        // Only records the table name; the caller acts on the collection.
        tableNames.add(getTableName());
    }


    /** Create the table */
    @Override
    public void createTables(SQLiteDatabase db) {
        // Runs CREATE TABLE without IF NOT EXISTS, so the table must not already exist.
        createTable(db);
    }

    protected void createTable(SQLiteDatabase db) {
        // getColumnDefinition supplies the text inside the parentheses, for example "_id TEXT,
        // name TEXT".
        db.execSQL("CREATE TABLE " + getTableName() + " (" + getColumnDefinition() + ");");
    }

    /**
     * A null whereClause deletes every row; returns the number of rows deleted.
     */
    public int deleteRows(SQLiteDatabase db, String whereClause, String... args) {
        return db.delete(getTableName(), whereClause, args);
    }

    protected void dropTableIfExists(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + getTableName() + ";");
    }

    public String getTableName() {
        return tableName;
    }

}
