/*
 * Column index cache over a feed item cursor, adding nothing to FeedItemCursorColumns.
 */
package com.calrirel.android.datamodel.empfeed;

import android.database.Cursor;

import com.calrirel.android.feeditems.FeedItemCursorColumns;

public class EmpFeedItemCursor extends FeedItemCursorColumns {
    public EmpFeedItemCursor(Cursor cursor) {
        super(cursor);
    }
}
