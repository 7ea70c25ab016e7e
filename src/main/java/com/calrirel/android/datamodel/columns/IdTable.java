/*
 * Table keyed by a single TEXT id column, deleting and binding rows by the entity's id.
 */
package com.calrirel.android.datamodel.columns;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.calrirel.android.datamodel2.common.Entity;

public class IdTable<T extends Entity> extends EntityTable<T> {
    /**
     * Static, so every IdTable shares this one column object named id; ReferenceColumn.Builder
     * also reads its name.
     */
    public static final KeyColumn idColumn = new KeyColumn("id");

    public IdTable(final String name) {
        super(name);
        addColumns(idColumn);
        addPrimaryKey(idColumn);
    }

    @Override
    public void deleteRow(final SQLiteDatabase database, final T rowData) {
        database.delete(name, idColumn.name+"=?", new String[] { rowData.entityId });
    }

    /**
     * Binds only the id at index 1 and returns 2 for subclasses to continue from.
     */
    @Override
    public int bindValues(final SQLiteStatement statement, final T rowData) {
        int index = 1;
        statement.bindString(index++, rowData.entityId);
        return index;
    }

}
