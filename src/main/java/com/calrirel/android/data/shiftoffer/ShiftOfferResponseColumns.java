package com.calrirel.android.data.shiftoffer;

import android.database.Cursor;

import com.calrirel.android.data.shift.ResponseColumnIndexes;

/**
 * Column indexes for response rows; adds none beyond the base class.
 */
public class ShiftOfferResponseColumns extends ResponseColumnIndexes {
    public ShiftOfferResponseColumns(Cursor c) {
        super(c);
    }
}
