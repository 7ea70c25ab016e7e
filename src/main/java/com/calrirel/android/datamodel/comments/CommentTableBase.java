/*
 * Abstract child-table schema for comments, each row tied to a parent record. The constructor adds
 * the five comment columns and puts the parent column into the primary key. bindValues writes a
 * Comment into an insert statement in the same column order.
 */
package com.calrirel.android.datamodel.comments;

import android.database.sqlite.SQLiteStatement;

import com.calrirel.android.datamodel.columns.ChildTable;
import com.calrirel.android.datamodel.columns.PrefixedTextColumn;
import com.calrirel.android.datamodel.columns.TextColumn;
import com.calrirel.android.logging.DateHelper;

public abstract class CommentTableBase<E extends Comment> extends ChildTable<E> {
    public final static PrefixedTextColumn textColumn = new PrefixedTextColumn("text");
    public final static TextColumn createdDateTimeColumn = new TextColumn("created_date_time");
    public final static PrefixedTextColumn createdByIdColumn = new PrefixedTextColumn("created_by_id");
    public final static PrefixedTextColumn createdByFirstNameColumn = new PrefixedTextColumn("created_by_first_name");
    public final static PrefixedTextColumn createdByLastNameColumn = new PrefixedTextColumn("created_by_last_name");

    protected CommentTableBase(String tableName) {
        super(tableName);
        addColumns(textColumn, createdDateTimeColumn, createdByIdColumn, createdByFirstNameColumn, createdByLastNameColumn);
        // Including the parent column in the primary key keys stored comments by their parent row.
        addPrimaryKey(ChildTable.parentColumn);
    }

    @Override
    public int bindValues(SQLiteStatement out, E item) {
        // The parent-aware base binding is used so the parent id is bound before the comment
        // fields; it returns the next free position.
        int index = super.bindValuesWithParent(out, item);
        out.bindString(index++, item.text);
        // The creation time is written as ISO text, which Comment's cursor constructor later
        // parses with parseSqlDate.
        out.bindString(index++, DateHelper.formatIsoDateTime(item.createdDateTime));
        out.bindString(index++, item.createdById);
        out.bindString(index++, item.createdByFirstName);
        out.bindString(index++, item.createdByLastName);
        return index;
    }
}
