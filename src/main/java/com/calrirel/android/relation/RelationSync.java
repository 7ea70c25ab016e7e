package com.calrirel.android.relation;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.calrirel.android.datamodel.columns.Column;
import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.datamodel2.common.TableDefinition;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class for a link table between an owner table and target ids kept in a prefixed
 * text column.
 */
public class RelationSync extends TableDefinition {
    /** The name of the owner table. */
    private final String foreignTable;

    /** The owner table's column referenced by the link. */
    private final Column<?> foreignKey;

    /** Description of the link table. */
    public final RelationTable link;

    /** Uses the id column as the reference. */
    public RelationSync(String tableName, String foreignTable, String targetPrefix) {
        this(tableName, foreignTable, IdTable.idColumn, targetPrefix);
    }

    /** Secondary constructor. */
    public RelationSync(String tableName, String foreignTable, Column<?> foreignKey, String targetPrefix) {
        super(tableName);
        this.foreignTable = foreignTable;
        this.foreignKey = foreignKey;
        link = new RelationTable(tableName, foreignTable, foreignKey, targetPrefix);
    }

    @Override
    protected String getColumnDefinition() {
        // The link table's own SQL defines the columns.
        return link.createTableSql();
    }

    /**
     * Delete links whose target is missing from the local table, for owners matching the filter.
     *
     * @param db the database
     * @param localTable the table with the known linked IDs
     * @param ownerFilter filter on the owner table to limit which rows should be checked for deletion
     * @param args filter arguments for ownerFilter
     */
    protected void deleteStale(SQLiteDatabase db, String localTable, String ownerFilter, String ...args) {
        // Removes a link only when both conditions hold: its owner row matches ownerFilter, and
        // its target has no row with that id in localTable. args fill the placeholders in
        // ownerFilter, the only part of the statement that takes them.
        db.execSQL("DELETE FROM " + getTableName() +
                        " WHERE EXISTS (SELECT 1 FROM " + foreignTable +
                        " WHERE " + ownerFilter +
                        " AND " + foreignTable + "." + foreignKey.name +
                        " = " + getTableName() + "." + link.ownerColumn.name + ")" +
                        " AND NOT EXISTS (SELECT 1 FROM " +
                        localTable + " WHERE " + localTable + ".id = " +
                        getTableName() + "." + link.targetColumn.name + ")",
                args
        );
    }

    /**
     * Returns an empty list when the owner has no links, and order is whatever the query yields.
     */
    public List<String> loadLinked(SQLiteDatabase db, String fkValue) {
        List<String> list = new ArrayList<String>();
        Cursor cursor = db.rawQuery(
                "SELECT " + link.targetColumn.name +
                        " FROM " + tableName +
                        " WHERE " + link.ownerColumn.name + "=?",
                new String[] { fkValue }
        );
        // The cursor is closed even if reading a row throws.
        try {
            if (cursor.moveToFirst()) {
                int keyIndex = cursor.getColumnIndex(link.targetColumn.name);
                do {
                    list.add(cursor.getString(keyIndex));
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }

        return list;
    }

    /**
     * One compiled statement serves every row. Each insert commits on its own unless the caller
     * holds a transaction, and an empty list inserts nothing.
     */
    public void insertLinks(SQLiteDatabase db, String fkValue, List<String> idList) {
        SQLiteStatement insertStmt = db.compileStatement(link.getInsertSql());
        try {
            for (String id : idList) {
                // Clears the previous row's values before binding the next pair.
                insertStmt.clearBindings();
                link.bindPair(insertStmt, fkValue, id);
                insertStmt.executeInsert();
            }
        } finally {
            insertStmt.close();
        }
    }
}
