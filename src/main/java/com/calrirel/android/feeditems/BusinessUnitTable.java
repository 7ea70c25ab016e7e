/*
 * Link table pairing a feed item id with a business unit id, one row per pair. Subclasses supply
 * the table name; rows are written in bulk by insertBusinessUnits and removed per feed item.
 */
package com.calrirel.android.feeditems;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.calrirel.android.datamodel.columns.EntityTable;
import com.calrirel.android.datamodel.columns.PrefixedTextColumn;

public abstract class BusinessUnitTable extends EntityTable<FeedItem.FeedItemValues> {
    public static final PrefixedTextColumn feedItemIdColumn = new PrefixedTextColumn("feed_item_id");
    public static final PrefixedTextColumn businessUnitIdColumn = new PrefixedTextColumn("business_unit_id");

    public BusinessUnitTable(String name) {
        super(name);
        addColumns(feedItemIdColumn, businessUnitIdColumn);
    }

    @Override
    public int bindValues(SQLiteStatement stmt, FeedItem.FeedItemValues values) {
        stmt.bindString(1, values.feedItemId);
        stmt.bindString(2, values.businessUnitId);
        // Returns the next free bind index, since the two values took positions 1 and 2.
        return 3;
    }

    @Override
    public void deleteRow(SQLiteDatabase db, FeedItem.FeedItemValues values) {
        // Deletes every business unit row for this feed item, not only the one matching
        // values.businessUnitId.
        db.delete(name, feedItemIdColumn.name + "=?", new String[]{values.feedItemId});
    }

    public void insertBusinessUnits(SQLiteDatabase db, FeedItem item) {
        String sql = getInsertSql();
        // One compiled statement is reused for all ids and closed in finally even if an insert
        // throws; an empty id list inserts nothing.
        SQLiteStatement stmt = db.compileStatement(sql);
        try {
            for (String businessUnitId : item.businessUnitIds) {
                stmt.clearBindings();
                stmt.bindString(1, item.entityId);
                stmt.bindString(2, businessUnitId);
                stmt.executeInsert();
            }
        } finally {
            stmt.close();
        }
    }
}
