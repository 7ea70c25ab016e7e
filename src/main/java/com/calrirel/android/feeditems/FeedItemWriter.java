/*
 * Table definition whose subclasses name a business unit link table; inserting a feed item's units
 * delegates to that table's bulk insert.
 */
package com.calrirel.android.feeditems;

import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.datamodel2.common.TableDefinition;

public abstract class FeedItemWriter extends TableDefinition {
    protected FeedItemWriter(String name) {
        super(name);
    }

    public void insertBusinessUnits(SQLiteDatabase db, FeedItem item) {
        getBusinessUnitTable().insertBusinessUnits(db, item);
    }

    protected abstract BusinessUnitTable getBusinessUnitTable();
}
