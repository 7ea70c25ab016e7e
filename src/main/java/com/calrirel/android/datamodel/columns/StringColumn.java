/*
 * Writes name TEXT plus any UNIQUE or NOT NULL flags, the same definition TextColumn produces.
 */
package com.calrirel.android.datamodel.columns;

public class StringColumn extends Column<TextColumn> {

    public StringColumn(final String name) {
        super(name);
    }

    @Override
    public void appendDefinition(final StringBuilder stringBuilder) {
        stringBuilder.append(name)
                .append(" TEXT");
        appendConstraints(stringBuilder);
    }

}
