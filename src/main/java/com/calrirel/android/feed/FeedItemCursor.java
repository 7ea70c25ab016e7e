/*
 * Caches column indexes for a feed item cursor and adds message_es; getColumnIndex returns -1 when
 * that column is absent.
 */
package com.calrirel.android.feed;

import android.database.Cursor;

import com.calrirel.android.feeditems.FeedItemCursorColumns;

public class FeedItemCursor extends FeedItemCursorColumns {

	public final int messageEsIndex;

	public FeedItemCursor(Cursor cursor) {
		super(cursor);
		messageEsIndex = cursor.getColumnIndex(FeedItemTable.messageEsColumn.name);
	}

}
