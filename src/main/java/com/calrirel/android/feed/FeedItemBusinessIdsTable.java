/*
 * Single shared writer for the mgr_feed_item_business_ids table; its columns and create SQL come
 * from one static schema.
 */
package com.calrirel.android.feed;

import com.calrirel.android.feeditems.BusinessUnitTable;
import com.calrirel.android.feeditems.FeedItemWriter;

/**
 * Table for tracking feed item associations to business units
 *
 * Singleton table
 */
public class FeedItemBusinessIdsTable extends FeedItemWriter {

	static private final FeedItemBusinessIdsTable instance = new FeedItemBusinessIdsTable();

	/**
	 * The schema uses the same table name that the constructor passes to super, so both refer to
	 * one table.
	 */
	public final static FeedItemBusinessIdsSchema businessIdsColumns =
			new FeedItemBusinessIdsSchema("mgr_feed_item_business_ids");

	private FeedItemBusinessIdsTable() {
		super("mgr_feed_item_business_ids");
	}

	public static FeedItemBusinessIdsTable getInstance() {
		return instance;
	}

	@Override
	protected String getColumnDefinition() {
		return businessIdsColumns.createTableSql();
	}

	@Override
	protected BusinessUnitTable getBusinessUnitTable() {
		return businessIdsColumns;
	}
}
