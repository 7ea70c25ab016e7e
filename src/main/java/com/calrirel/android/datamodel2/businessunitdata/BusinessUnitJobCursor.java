/*
 * Adds the job title column index to the base record indices, resolved once per cursor for
 * BusinessUnitJob rows.
 */
package com.calrirel.android.datamodel2.businessunitdata;

import android.database.Cursor;

import com.calrirel.android.datamodel2.common.IndexedRecord;

public class BusinessUnitJobCursor extends IndexedRecord
{
    public final int jobTitleIndex;

    public BusinessUnitJobCursor(final Cursor cursor)
    {
        super(cursor);
        jobTitleIndex = cursor.getColumnIndex(BusinessUnitJobTable.JOB_TITLE.name);
    }
}
