/*
 * Singleton schema for the action_items table that pairs an ActionItemTable column definition with
 * the column index cache used to read rows back. ActionItemRepository passes INSTANCE to its base
 * class.
 */
package com.calrirel.android.actionitems;

import android.database.Cursor;

import com.calrirel.android.datamodel.columns.EntityTable;

public final class ActionItemSchema extends com.calrirel.android.datamodel2.common.EntityTable<ActionItem, ActionItemColumnIndexes> {

    /**
     * One shared table definition returned by every getRepository call; its name matches the table
     * used in the raw queries.
     */
    private static final ActionItemTable table = new ActionItemTable("action_items");
    public static final ActionItemSchema INSTANCE = new ActionItemSchema();

    private ActionItemSchema() {
        super("action_items");
    }

    @Override
    public EntityTable<ActionItem> getRepository() {
        return table;
    }

    @Override
    protected ActionItemColumnIndexes createCache(Cursor cursor) {
        return new ActionItemColumnIndexes(cursor);
    }
}
