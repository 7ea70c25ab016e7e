package com.calrirel.android.datamodel2.common;

import android.database.Cursor;

import com.calrirel.android.datamodel.columns.ChildTable;
import com.calrirel.android.datamodel.columns.PrefixedChildTable;

/**
 * A record that stores column indices for efficiency
 */
public class IndexedRecord extends CursorColumns {

    public final int keyIndex;

    /**
     * Use to load existing records to store information sharing fields
     * 
     * @param in
     */
    protected IndexedRecord(Cursor in) {
        super(in);
        // Uses the shared parent column name; the other constructor uses the prefixed table's
        // column. Gives -1 when absent.
        keyIndex = in.getColumnIndex(ChildTable.parentColumn.name);

    }

    protected IndexedRecord(Cursor in, PrefixedChildTable table) {
        super(in, table);
        keyIndex = in.getColumnIndex(table.parentColumn.name);
    }

}
