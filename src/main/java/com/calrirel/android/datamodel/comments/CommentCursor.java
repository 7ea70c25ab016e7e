/*
 * Caches the positions of the CommentTableBase columns in a cursor once. Comment's cursor
 * constructor can then read each field by index.
 */
package com.calrirel.android.datamodel.comments;

import android.database.Cursor;

import com.calrirel.android.datamodel2.common.IndexedRecord;

public abstract class CommentCursor extends IndexedRecord {
    public final int textIndex;
    public final int createdDateTimeIndex;
    public final int createdByIdIndex;
    public final int createdByFirstNameIndex;
    public final int createdByLastNameIndex;

    protected CommentCursor(Cursor c) {
        super(c);
        // getColumnIndex yields -1 for any column the query did not select.
        textIndex = c.getColumnIndex(CommentTableBase.textColumn.name);
        createdDateTimeIndex = c.getColumnIndex(CommentTableBase.createdDateTimeColumn.name);
        createdByIdIndex = c.getColumnIndex(CommentTableBase.createdByIdColumn.name);
        createdByFirstNameIndex = c.getColumnIndex(CommentTableBase.createdByFirstNameColumn.name);
        createdByLastNameIndex = c.getColumnIndex(CommentTableBase.createdByLastNameColumn.name);
    }
}
