/*
 * Schema for business unit id rows, adding a foreign key from the feed item id column to the
 * emp_feed_item table.
 */
package com.calrirel.android.datamodel.empfeed;

import com.calrirel.android.datamodel.columns.ForeignKeyColumn;
import com.calrirel.android.feeditems.BusinessUnitTable;

public class EmpFeedItemBusinessIdsKey extends BusinessUnitTable {
    public EmpFeedItemBusinessIdsKey(String tableName) {
        super(tableName);
        addColumns(new ForeignKeyColumn(feedItemIdColumn, "emp_feed_item"));
    }
}
