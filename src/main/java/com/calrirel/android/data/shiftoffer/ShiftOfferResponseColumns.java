/*
 * Column index cache for response rows, reusing the layout of
 * com.calrirel.android.model.offer.ShiftOfferColumns unchanged.
 */
package com.calrirel.android.data.shiftoffer;

import android.database.Cursor;

import com.calrirel.android.model.offer.ShiftOfferColumns;

public class ShiftOfferResponseColumns extends ShiftOfferColumns {
    public ShiftOfferResponseColumns(Cursor c) {
        super(c);
    }
}
