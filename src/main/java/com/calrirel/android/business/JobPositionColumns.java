/*
 * Caches the cursor positions of the title and is_managerial columns so JobPosition's cursor
 * constructor reads them by index; the base class resolves the shared columns.
 */
package com.calrirel.android.business;

import android.database.Cursor;

import com.calrirel.android.datamodel2.common.CursorColumns;

public class JobPositionColumns extends CursorColumns
{
    public final int titleIndex;
    public final int managerialIndex;

    public JobPositionColumns(Cursor cursor)
    {
        super(cursor);
        titleIndex = cursor.getColumnIndex(JobPositionTable.titleColumn.name);
        managerialIndex = cursor.getColumnIndex(JobPositionTable.managerialColumn.name);
    }
}
