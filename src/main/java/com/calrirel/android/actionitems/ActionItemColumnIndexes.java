/*
 * Caches the cursor position of each action item column so that rows can be read without a name
 * lookup per field. One instance is built from a cursor and then passed to the ActionItem cursor
 * constructor for every row of that same cursor. The id and other shared columns come from the
 * CursorColumns base.
 */
package com.calrirel.android.actionitems;

import android.database.Cursor;

import com.calrirel.android.datamodel2.common.CursorColumns;

public class ActionItemColumnIndexes extends CursorColumns {
    public final int typeIndex;
    public final int blockingStatusIndex;
    public final int dueDateIndex;
    public final int expirationDateIndex;
    public final int creationDateTimeIndex;
    public final int acknowledgedDateTimeIndex;
    public final int businessIdIndex;
    public final int businessNameIndex;
    public final int titleIndex;
    public final int descriptionIndex;
    public final int messageIndex;
    public final int linkIndex;

    /**
     * Cursor.getColumnIndex returns -1 for a name the query did not select. The cursor should
     * therefore come from a SELECT * on action_items, or from another query that returns all of
     * these columns.
     */
    public ActionItemColumnIndexes(Cursor cursor) {
        super(cursor);
        typeIndex = cursor.getColumnIndex(ActionItemTable.type.name);
        blockingStatusIndex = cursor.getColumnIndex(ActionItemTable.blockingStatus.name);
        dueDateIndex = cursor.getColumnIndex(ActionItemTable.dueDate.name);
        expirationDateIndex = cursor.getColumnIndex(ActionItemTable.expirationDate.name);
        creationDateTimeIndex = cursor.getColumnIndex(ActionItemTable.creationDateTime.name);
        acknowledgedDateTimeIndex = cursor.getColumnIndex(ActionItemTable.acknowledgedDateTime.name);
        businessIdIndex = cursor.getColumnIndex(ActionItemTable.businessId.name);
        businessNameIndex = cursor.getColumnIndex(ActionItemTable.businessName.name);
        titleIndex = cursor.getColumnIndex(ActionItemTable.title.name);
        descriptionIndex = cursor.getColumnIndex(ActionItemTable.description.name);
        messageIndex = cursor.getColumnIndex(ActionItemTable.message.name);
        linkIndex = cursor.getColumnIndex(ActionItemTable.link.name);
    }
}
