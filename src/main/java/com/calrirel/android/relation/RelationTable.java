/*
 * Defines a two-column link table: an owner column that references another table's column, and a
 * prefixed text column that holds the target key.
 */
package com.calrirel.android.relation;

import android.database.sqlite.SQLiteStatement;

import com.calrirel.android.datamodel.columns.Column;
import com.calrirel.android.datamodel.columns.PrefixedTextColumn;
import com.calrirel.android.datamodel.columns.ReferenceColumn;
import com.calrirel.android.datamodel.columns.Table;

/**
 * Link table with a reference column to the owner and a prefixed text column for the target key.
 */
public class RelationTable extends Table {
    public final ReferenceColumn ownerColumn;
    public final PrefixedTextColumn targetColumn;

    public RelationTable(String tableName, String refersTo, Column<?> refersColumn, String prefix) {
        super(tableName);
        ReferenceColumn.Builder builder = new ReferenceColumn.Builder(refersTo, refersColumn);
        // The owner reference is declared to cascade on delete, so link rows go with their owner
        // row.
        builder.onDeleteCascade();
        ownerColumn = builder.build();
        targetColumn = new PrefixedTextColumn(prefix);
        addColumns(ownerColumn, targetColumn);
    }

    public void bindPair(SQLiteStatement stmt, String owner, String target) {
        // The owner is bound at position 1 and the target at position 2, which matches the order
        // the columns are added in the constructor.
        ownerColumn.bindValue(stmt, 1, owner);
        bindNullableString(stmt, 2, target);
    }
}
