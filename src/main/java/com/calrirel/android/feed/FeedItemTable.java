/*
 * Feed item table that adds the message_es text column, which FeedItemCursor looks up by name.
 */
package com.calrirel.android.feed;

import com.calrirel.android.datamodel.columns.PrefixedTextColumn;

public class FeedItemTable extends com.calrirel.android.feeditems.FeedItemTable<FeedItem> {

	public static final PrefixedTextColumn messageEsColumn =
			new PrefixedTextColumn("message_es");

	public FeedItemTable(String table) {
		super(table);
		addColumns(messageEsColumn);
	}
}
