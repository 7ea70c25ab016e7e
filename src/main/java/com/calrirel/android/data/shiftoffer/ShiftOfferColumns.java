/*
 * Caches cursor column indexes for the three shift offer columns on top of those from
 * ShiftColumnIndexes, so rows can be read by position instead of by name.
 */
package com.calrirel.android.data.shiftoffer;

import android.database.Cursor;

import com.calrirel.android.model.offer.ShiftColumnIndexes;

public class ShiftOfferColumns extends ShiftColumnIndexes {
    public final int businessUnitNameIndex;
    public final int isOfferedIndex;
    public final int myResponseStatusIndex;

    public ShiftOfferColumns(Cursor c) {
        this(c, "");
    }

    /**
     * The prefix is put in front of each column's string form, so the same layout can be resolved
     * in queries whose columns carry a prefix; getColumnIndex gives -1 for a column the cursor
     * lacks.
     */
    public ShiftOfferColumns(Cursor c, String prefix) {
        super(c, prefix);
        businessUnitNameIndex = c.getColumnIndex(prefix + ShiftOfferTable.businessUnitNameColumn);
        isOfferedIndex = c.getColumnIndex(prefix + ShiftOfferTable.isOfferedColumn);
        myResponseStatusIndex = c.getColumnIndex(prefix + ShiftOfferTable.myResponseStatusColumn);
    }
}
