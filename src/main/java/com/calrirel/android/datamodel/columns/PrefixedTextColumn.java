/*
 * TEXT column with any UNIQUE or NOT NULL flags appended, whose name may be built from a prefix.
 */
package com.calrirel.android.datamodel.columns;

public class PrefixedTextColumn extends Column<PrefixedTextColumn> {

    public PrefixedTextColumn(final String name) {
        super(name);
    }

    /**
     * The prefix is joined with no separator, so (x_, name) gives the column name x_name.
     */
    public PrefixedTextColumn(final String prefix, final String name) {
        this(prefix + name);
    }

    @Override
    public void appendDefinition(final StringBuilder stringBuilder) {
        stringBuilder.append(name)
                .append(" TEXT");
        appendConstraints(stringBuilder);
    }

}
