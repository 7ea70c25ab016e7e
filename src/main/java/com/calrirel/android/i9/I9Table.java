/*
 * Defines the I9 columns on top of the base id table and writes an I9Record into a statement. The
 * status set is stored as one integer mask, and the reverification date may be null.
 */
package com.calrirel.android.i9;

import android.database.sqlite.SQLiteStatement;

import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.datamodel.columns.LongColumn;
import com.calrirel.android.datamodel.columns.PrefixedTextColumn;
import com.calrirel.android.datamodel.columns.StringColumn;

public class I9Table extends IdTable<I9Record>
{
    public static final PrefixedTextColumn PERSON_ID = new PrefixedTextColumn("person_id");
    public static final PrefixedTextColumn FIRST_NAME = new PrefixedTextColumn("first_name");
    public static final PrefixedTextColumn LAST_NAME = new PrefixedTextColumn("last_name");
    public static final StringColumn COMPLETE_BY_DATE = new StringColumn("complete_by_date");
    public static final LongColumn STATUS = new LongColumn("status");
    public static final StringColumn REVERIFICATION_DATE = new StringColumn("reverification_date");

    public I9Table(String objectName)
    {
        super(objectName);

        // bindValues binds the fields in this same order.
        addColumns(
        		PERSON_ID, FIRST_NAME, LAST_NAME, COMPLETE_BY_DATE, STATUS, REVERIFICATION_DATE);
    }
    
    @Override
	public int bindValues(SQLiteStatement statement, I9Record item)
    {
    	// The base binds its own columns and returns the next free index. If it returns 3, the
    	// fields here take indexes 3 to 8 and 9 is returned.
    	int i = super.bindValues(statement, item);
    	statement.bindString(i++, item.personId);
    	statement.bindString(i++, item.firstName);
    	statement.bindString(i++, item.lastName);
    	bindDate(statement, i++, item.completeByDate);
    	// Stores the full mask, REVERIFICATION_DUE included, which the cursor constructor reads
    	// back without masking.
    	statement.bindLong(i++, I9Status.toMask(item.statuses));
    	bindNullableDate(statement, i++, item.reverificationDate);
    	return i;
    }
}
