/*
 * Resolves column positions for a cursor that joins feed item columns with business unit link
 * columns.
 */
package com.calrirel.android.feeditems;

import android.database.Cursor;

import com.calrirel.android.datamodel2.common.CursorColumns;

public abstract class FeedItemCursorColumns extends CursorColumns {
    public final int authorIndex;
    public final int messageIndex;
    public final int dateCreatedIndex;
    public final int feedItemIdIndex;
    public final int businessUnitIdIndex;

    public FeedItemCursorColumns(Cursor cursor) {
        super(cursor);
        // getColumnIndex returns -1 for any column the query did not select, so each index is only
        // usable when the cursor's projection includes that column.
        authorIndex = cursor.getColumnIndex(FeedItemTable.authorColumn.name);
        messageIndex = cursor.getColumnIndex(FeedItemTable.messageColumn.name);
        dateCreatedIndex = cursor.getColumnIndex(FeedItemTable.dateCreatedColumn.name);
        feedItemIdIndex = cursor.getColumnIndex(BusinessUnitTable.feedItemIdColumn.name);
        businessUnitIdIndex = cursor.getColumnIndex(BusinessUnitTable.businessUnitIdColumn.name);
    }
}
