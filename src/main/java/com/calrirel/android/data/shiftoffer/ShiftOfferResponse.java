/*
 * A response to a shift offer, tied to its offer through the offer's selector id and built either
 * from JSON or from a response table cursor.
 */
package com.calrirel.android.data.shiftoffer;

import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

public class ShiftOfferResponse extends com.calrirel.android.model.offer.ShiftOffer {
    public ShiftOfferResponse(JSONObject json, ShiftOffer offer) throws JSONException {
        super(json, offer.getSelectorId(), true);
    }

    public ShiftOfferResponse(Cursor c, ShiftOfferResponseColumns columns, ShiftOffer offer) {
        super(c, columns, offer.getSelectorId());
    }
}
