/*
 * Declares a column as name REAL followed by any UNIQUE or NOT NULL flags, e.g. price REAL NOT
 * NULL.
 */
package com.calrirel.android.datamodel.columns;

public class RealColumn extends Column<RealColumn> {

    public RealColumn(final String name) {
        super(name);
    }

    @Override
    public void appendDefinition(final StringBuilder stringBuilder) {
        stringBuilder.append(name)
            .append(" REAL");
        appendConstraints(stringBuilder);
    }
}
