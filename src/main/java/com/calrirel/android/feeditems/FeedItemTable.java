/*
 * Column definition for feed item tables that adds author, message and creation date after the id
 * table's own columns.
 */
package com.calrirel.android.feeditems;

import android.database.sqlite.SQLiteStatement;

import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.datamodel.columns.PrefixedTextColumn;
import com.calrirel.android.datamodel.columns.TextColumn;

public abstract class FeedItemTable<E extends FeedItem> extends IdTable<E> {
    public static final PrefixedTextColumn authorColumn = new PrefixedTextColumn("author");
    public static final PrefixedTextColumn messageColumn = new PrefixedTextColumn("message");
    public static final TextColumn dateCreatedColumn = new TextColumn("date_created");

    public FeedItemTable(String name) {
        super(name);
        addColumns(authorColumn, messageColumn, dateCreatedColumn);
    }

    @Override
    public int bindValues(SQLiteStatement stmt, E item) {
        // Binding continues from the index the id table returns; if that is 2, author goes to 2,
        // text to 3, date to 4, and 5 is returned as the next free index.
        int bindNum = super.bindValues(stmt, item);
        stmt.bindString(bindNum++, item.getAuthor());
        stmt.bindString(bindNum++, item.getText());
        bindTimestamp(stmt, bindNum++, item.getCreationDate());
        return bindNum;
    }
}
