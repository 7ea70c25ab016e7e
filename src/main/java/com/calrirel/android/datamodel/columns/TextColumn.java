/*
 * Declares a column as name TEXT followed by any UNIQUE or NOT NULL flags, e.g. title TEXT UNIQUE
 * NOT NULL.
 */
package com.calrirel.android.datamodel.columns;

public class TextColumn extends Column<TextColumn> {

    public TextColumn(final String name) {
        super(name);
    }

    @Override
    public void appendDefinition(final StringBuilder stringBuilder) {
        stringBuilder.append(name)
            .append(" TEXT");
        appendConstraints(stringBuilder);
    }

}
