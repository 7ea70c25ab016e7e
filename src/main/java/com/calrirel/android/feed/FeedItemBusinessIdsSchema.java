/*
 * Business unit link table whose feed item id column is a foreign key to mgr_feed_item.
 */
package com.calrirel.android.feed;

import com.calrirel.android.datamodel.columns.ForeignKeyColumn;
import com.calrirel.android.feeditems.BusinessUnitTable;

public class FeedItemBusinessIdsSchema extends BusinessUnitTable {
	
	public FeedItemBusinessIdsSchema(String table) {
		super(table);
		addColumns(new ForeignKeyColumn(BusinessUnitTable.feedItemIdColumn, "mgr_feed_item"));
	}
}
