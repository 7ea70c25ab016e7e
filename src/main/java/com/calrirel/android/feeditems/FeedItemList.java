/*
 * Base for typed feed item tables that fixes the cursor type to plain CursorColumns and forwards
 * name and schema listeners.
 */
package com.calrirel.android.feeditems;

import com.calrirel.android.datamodel2.common.CursorColumns;
import com.calrirel.android.datamodel2.common.EntityTable;
import com.calrirel.android.datamodel2.common.SchemaListener;

public abstract class FeedItemList<T extends FeedItem> extends EntityTable<T, CursorColumns> {
    public FeedItemList(String name, SchemaListener... schemaListeners) {
        super(name, schemaListeners);
    }
}
