/*
 * Column-index map for availability rows; it resolves only the time-slot columns, since
 * BusinessAvailability stores nothing beyond TimeSlot.
 */
package com.calrirel.android.datamodel2.businessunitdata;

import android.database.Cursor;

import com.calrirel.android.datamodel2.managerjobapplications.TimeSlotColumns;

public class BusinessAvailabilityCursor extends TimeSlotColumns
{
    public BusinessAvailabilityCursor(final Cursor cursor)
    {
        super(cursor);
    }
}
