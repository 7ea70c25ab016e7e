/*
 * TEXT column that references another table inline, built through Builder, and binds its value
 * with NULL allowed only when the column is nullable.
 */
package com.calrirel.android.datamodel.columns;

import android.database.sqlite.SQLiteStatement;

public final class ReferenceColumn extends Column<ReferenceColumn> {
    private final String table;
    private final String column; // optional
    private final boolean nullable;
    private final String suffix;

    @Override
    public void appendDefinition(final StringBuilder stringBuilder) {
        // Writes name TEXT NOT NULL REFERENCES table, or NULL in place of NOT NULL when nullable,
        // then the optional (column) and delete clause; the notNull and unique flags from Column
        // are not used.
        stringBuilder.append(name).append(" TEXT");
        if(!nullable)
            stringBuilder.append(" NOT");
        stringBuilder.append(" NULL REFERENCES ")
                     .append(table);
        if(column != null) {
            stringBuilder.append('(')
                         .append(column)
                         .append(')');
        }
        if(suffix != null) {
            stringBuilder.append(suffix);
        }
    }

    /**
     * A null for a non-nullable column reaches bindString, which SQLiteStatement rejects with an
     * IllegalArgumentException.
     */
    public void bindValue(final SQLiteStatement statement, final int i, final String s) {
        if (nullable && s == null) {
            statement.bindNull(i);
        }
        else {
            statement.bindString(i, s);
        }
    }

    private ReferenceColumn(final String name, final boolean nullable, final String onDeleteClause, final String table, final String column) {
        super(name);
        this.table = table;
        this.column = column;
        this.nullable = nullable;
        suffix = onDeleteClause;
    }

    public static class Builder {

        private final String name;
        private final String table;
        private final String column;
        /**
         * Nothing in Builder changes this, so every built column is declared NOT NULL.
         */
        private boolean nullable = false;
        private String onDeleteClause;

        public Builder(final String name, final String table) {
            this(name, table, null);
        }

        public Builder(final String name, final String table, final String column) {
            this.name = name;
            this.table = table;
            this.column = column;
        }
        /**
         * Derives everything from name: for name item and a column named id it yields column
         * item_id referencing table item on its id column; the passed column only supplies the
         * name suffix.
         */
        public Builder(final String name, final Column<?> column) {
            this(name + "_" + column.name, name, IdTable.idColumn.name);
        }

        public Builder onDeleteCascade() {
            // The leading space matters because appendDefinition appends the suffix directly after
            // the table or column.
            onDeleteClause = " ON DELETE CASCADE";
            return this;
        }

        public ReferenceColumn build() {
            return new ReferenceColumn(name, nullable, onDeleteClause, table, column);
        }
    }
}
