/*
 * Child table whose id and parent columns share a per-instance prefix, e.g. prefix x_ gives
 * columns x_id then x_parent_id.
 */
package com.calrirel.android.datamodel.columns;

import android.database.sqlite.SQLiteStatement;

import com.calrirel.android.datamodel2.common.KeyedModel;

@SuppressWarnings({"WeakerAccess", "unused"})
public class PrefixedChildTable<T extends KeyedModel> extends PrefixedIdTable<T> {

    public final ParentIdColumn parentColumn;

    protected PrefixedChildTable(final String tableName, final String prefix) {
        super(tableName, prefix);
        parentColumn = new ParentIdColumn(prefix);
        addColumns(parentColumn);
    }

    public int bindValuesWithParent(final SQLiteStatement statement, final T rowData) {
        // Calls bindId rather than bindValues, so an override of bindValues is not used here; the
        // id goes at 1, the key at 2, and 3 is returned.
        int index = super.bindId(statement, rowData);
        statement.bindString(index++, rowData.key);
        return index;
    }
}
