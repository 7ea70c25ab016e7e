/*
 * Adds a parent_id TEXT column after the inherited id column, so insert statements list id first
 * and parent second.
 */
package com.calrirel.android.datamodel.columns;

import android.database.sqlite.SQLiteStatement;

import com.calrirel.android.datamodel2.common.KeyedModel;

@SuppressWarnings({"WeakerAccess", "unused"})
public class ChildTable<T extends KeyedModel> extends IdTable<T> {

    public static final ParentIdColumn parentColumn = new ParentIdColumn();

    public ChildTable(final String tableName) {
        super(tableName);
        addColumns(parentColumn);
    }

    // Binds entityId at 1 through IdTable, then the model's key at 2, and returns 3, the next free
    // index.
    public int bindValuesWithParent(final SQLiteStatement statement, final T rowData) {
        int index = super.bindValues(statement, rowData);
        statement.bindString(index++, rowData.key);
        return index;
    }

}
