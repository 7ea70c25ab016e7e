/*
 * Feed item table definition typed to EmpFeedItem, with no additions.
 */
package com.calrirel.android.datamodel.empfeed;

import com.calrirel.android.feeditems.FeedItemTable;

public class EmpFeedItemKey extends FeedItemTable<EmpFeedItem> {
    public EmpFeedItemKey(String tableName) {
        super(tableName);
    }
}
