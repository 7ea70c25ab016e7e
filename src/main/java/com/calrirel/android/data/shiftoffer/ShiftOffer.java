/*
 * Shift offer entity that adds a business unit name, an offered flag and the current user's
 * response status to Shift. It is built either from server JSON or from a database cursor whose
 * column positions come from ShiftOfferColumns.
 */
package com.calrirel.android.data.shiftoffer;

import android.database.Cursor;

import com.calrirel.android.model.status.ShiftOfferResponseStatus;
import com.calrirel.android.model.offer.Shift;

import org.json.JSONException;
import org.json.JSONObject;

public class ShiftOffer extends Shift {
    public final String businessUnitName;
    public boolean isOffered;
    public ShiftOfferResponseStatus myStatus;

    /**
     * Reads only the business unit name, so isOffered stays false and myStatus stays null until a
     * subclass such as ShiftOfferWithResponses sets them.
     */
    public ShiftOffer(JSONObject json) throws JSONException {
        super(json);
        businessUnitName = json.getString("BusinessUnitName");
    }

    public ShiftOffer(Cursor c, ShiftOfferColumns columns) {
        super(c, columns);
        isOffered = (c.getInt(columns.isOfferedIndex) != 0);
        // The status is stored as an enum ordinal by ShiftOfferTable.bindValues, so a stored value
        // outside values() throws ArrayIndexOutOfBoundsException.
        myStatus = ShiftOfferResponseStatus.values()[c.getInt(columns.myResponseStatusIndex)];
        businessUnitName = c.getString(columns.businessUnitNameIndex);
    }
}
