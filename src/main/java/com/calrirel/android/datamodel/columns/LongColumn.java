/*
 * Produces the same INTEGER definition as IntegerColumn; SQLite stores INTEGER values in up to
 * eight bytes, so a Java long fits.
 */
package com.calrirel.android.datamodel.columns;

public class LongColumn extends Column<LongColumn> {

    public LongColumn(final String name) {
        super(name);
    }

    @Override
    public void appendDefinition(final StringBuilder stringBuilder) {
        stringBuilder.append(name)
                .append(" INTEGER");
        appendConstraints(stringBuilder);
    }

}
