/*
 * Keeps one boolean on a cached record, written to the first string extra as "1" or "0" and read
 * back from a cursor through the same column.
 */
package com.calrirel.android.datamodel2.common;

import android.database.Cursor;

public class BooleanColumn extends CachedRecord
{
    public boolean value;

    @Override
    public void reset(boolean forCache, boolean fromCache)
    {
        super.reset(forCache, fromCache);
        value = false;
    }

    public BooleanColumn(String key)
    {
        super(key, false, true);
    }

    public BooleanColumn(Cursor cursor, CachedRecordColumns columns)
    {
        super(cursor, columns);
        // Null or "0" reads as false; any other stored text reads as true.
        value = !cursor.isNull(columns.stringExtra1Index) && !cursor.getString(columns.stringExtra1Index).equals("0");
    }

    @Override
    public String getStringExtra1()
    {
        return value ? "1" : "0";
    }
}
