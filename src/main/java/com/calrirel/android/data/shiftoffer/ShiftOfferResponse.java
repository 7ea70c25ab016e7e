package com.calrirel.android.data.shiftoffer;

import android.database.Cursor;

import com.calrirel.android.data.shift.OfferResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response to a shift offer, tied to the parent offer by its key.
 */
public class ShiftOfferResponse extends OfferResponse {
    public ShiftOfferResponse(JSONObject json, ShiftOffer offer) throws JSONException {
        super(json, offer.getKey(), true);
    }

    public ShiftOfferResponse(Cursor c, ShiftOfferResponseColumns columns, ShiftOffer offer) {
        super(c, columns, offer.getKey());
    }
}
