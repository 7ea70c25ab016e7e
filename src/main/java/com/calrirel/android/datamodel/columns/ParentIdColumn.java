/*
 * TEXT column named parent_id, or prefix plus parent_id, e.g. x_parent_id for prefix x_.
 */
package com.calrirel.android.datamodel.columns;

public class ParentIdColumn extends PrefixedTextColumn {

    public ParentIdColumn() {
        super("parent_id");
    }

    public ParentIdColumn(final String prefix) {
        super(prefix + "parent_id");
    }
}
