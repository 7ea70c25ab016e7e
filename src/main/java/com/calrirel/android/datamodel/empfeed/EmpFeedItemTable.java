/*
 * Single shared table for employee feed items. It registers the business unit ids writer as its
 * child, reads rows through EmpFeedItemCursor and exposes the static key as its repository.
 */
package com.calrirel.android.datamodel.empfeed;

import android.database.Cursor;

import com.calrirel.android.datamodel.columns.EntityTable;
import com.calrirel.android.feeditems.FeedItemList;

public class EmpFeedItemTable extends FeedItemList<EmpFeedItem> {
    private static final EmpFeedItemTable instance = new EmpFeedItemTable();
    public static final EmpFeedItemKey key = new EmpFeedItemKey("emp_feed_item");

    private EmpFeedItemTable() {
        super("emp_feed_item", EmpFeedItemBusinessIdsTable.getInstance());
    }

    @Override
    protected EmpFeedItemCursor createCache(Cursor c) {
        return new EmpFeedItemCursor(c);
    }

    @Override
    public EntityTable<EmpFeedItem> getRepository() {
        return key;
    }

    public static EmpFeedItemTable getInstance() {
        return instance;
    }

}
