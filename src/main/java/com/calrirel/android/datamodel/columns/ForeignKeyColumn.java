/*
 * Describes a table-level foreign key constraint that takes its column name from another column
 * and always cascades deletes.
 */
package com.calrirel.android.datamodel.columns;

@SuppressWarnings("unused")
public class ForeignKeyColumn extends Column<ForeignKeyColumn> {

    private final String referencedTable;
    private final String referencedColumn;

    public ForeignKeyColumn(final Column<?> column, final String referencedTable) {
        this(column, referencedTable, null);
    }

    public ForeignKeyColumn(final Column<?> column, final String referencedTable, final String referencedColumn) {
        super(column.name);
        this.referencedTable = referencedTable;
        this.referencedColumn = referencedColumn;
    }

    @Override
    public void appendDefinition(final StringBuilder stringBuilder) {
        // For a column named parent_id and table items this writes FOREIGN KEY(parent_id)
        // REFERENCES items ON DELETE CASCADE; with a referenced column it becomes REFERENCES
        // items(id) ON DELETE CASCADE.
        stringBuilder.append("FOREIGN KEY(").append(name)
            .append(") REFERENCES ").append(referencedTable);
        if (referencedColumn != null)
            stringBuilder.append('(').append(referencedColumn).append(')');

        stringBuilder.append(" ON DELETE CASCADE");
    }

    /**
     * Not projected, so Table leaves it out of aliased and qualified column lists.
     */
    @Override
    public boolean isProjected() {
        return false;
    }
}
