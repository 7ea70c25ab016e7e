/*
 * Requests the offer list for an offer id and parses every item as a ShiftOfferWithResponses, so
 * each parsed offer carries its responses and the pending-approval count derived from them.
 */
package com.calrirel.android.g.shiftoffer;

import com.calrirel.android.api.ApiUrls;
import com.calrirel.android.http.request.ListRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ShiftOfferRequest extends ListRequest<ShiftOffer> {
    public ShiftOfferRequest(String offerId) {
        super(ApiUrls.getShiftOffersUrl(offerId));
    }

    @Override
    public ShiftOffer parseItem(JSONObject json) throws JSONException {
        return new ShiftOfferWithResponses(json);
    }
}
