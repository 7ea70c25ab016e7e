/*
 * Like IdTable, but each instance builds its own primary key column named prefix plus id, and
 * deletes and binds rows by it.
 */
package com.calrirel.android.datamodel.columns;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.calrirel.android.datamodel2.common.Entity;

public class PrefixedIdTable<T extends Entity> extends EntityTable<T> {
    public final KeyColumn idColumn;

    protected PrefixedIdTable(final String name, final String prefix) {
        super(name);
        idColumn = new KeyColumn(prefix + "id");
        addColumns(idColumn);
        addPrimaryKey(idColumn);
    }

    @Override
    public void deleteRow(final SQLiteDatabase database, final T rowData) {
        // Matches on the prefixed column name, e.g. x_id=?, with the entity's id as the only
        // argument.
        database.delete(name, idColumn.name+"=?", new String[] { rowData.entityId });
    }

    @Override
    public int bindValues(final SQLiteStatement statement, final T rowData) {
        return bindId(statement, rowData);
    }

    /**
     * Binds the entity id at index 1 and returns 2; PrefixedChildTable calls this directly instead
     * of bindValues.
     */
    public int bindId(final SQLiteStatement statement, final T rowData) {
        int index = 1;
        statement.bindString(index++, rowData.entityId);
        return index;
    }

}
