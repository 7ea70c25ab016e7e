/*
 * Declares a column as name INTEGER followed by any UNIQUE or NOT NULL flags set on it, e.g. count
 * INTEGER NOT NULL.
 */
package com.calrirel.android.datamodel.columns;

public class IntegerColumn extends Column<IntegerColumn> {

    public IntegerColumn(final String name) {
        super(name);
    }

    @Override
    public void appendDefinition(final StringBuilder stringBuilder) {
        stringBuilder.append(name)
                     .append(" INTEGER");
        appendConstraints(stringBuilder);
    }

}
