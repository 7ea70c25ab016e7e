/*
 * Declares a bare name TEXT column; its definition ignores the UNIQUE and NOT NULL flags even if
 * they are set.
 */
package com.calrirel.android.datamodel.columns;

public class KeyColumn extends Column<KeyColumn> {

    public KeyColumn(final String name) {
        super(name);
    }

    @Override
    public void appendDefinition(final StringBuilder stringBuilder) {
        stringBuilder.append(name)
                .append(" TEXT");
    }
}
