/*
 * Object request for a single shift offer by ID. Its JSON reply is parsed into a
 * ShiftOfferWithResponses and returned under the ShiftOffer type.
 */
package com.calrirel.android.g.shiftoffer;

import com.calrirel.android.api.ApiUrls;
import com.calrirel.android.http.request.ObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ShiftOfferFetchRequest extends ObjectRequest<ShiftOffer> {

	public ShiftOfferFetchRequest(final String shiftOfferId) {
		super(ApiUrls.getShiftOfferUrl(shiftOfferId));
	}

	@Override
	public ShiftOffer parseResult(final JSONObject json) throws JSONException {
		return new ShiftOfferWithResponses(json);
	}
}
