/*
 * Parsed request that sends a response ID, an optional note under the lowercase key notes, and
 * ReturnUpdatedData to the URL from getDenyShiftOfferResponseUrl. It parses the reply into a
 * ShiftOfferWithResponses, which ShiftOfferTask stores.
 */
package com.calrirel.android.g.shiftoffer;

import com.calrirel.android.api.ApiUrls;
import com.calrirel.android.model.status.ParsedRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A ParsedRequest that updates a shift offer response with an optional Manager note
 */
public class ShiftOfferResponseUpdateRequest extends ParsedRequest<ShiftOfferWithResponses> {

	public ShiftOfferResponseUpdateRequest(final String shiftOfferResponseId, final String managerNote) {
		super(ApiUrls.getDenyShiftOfferResponseUrl());

		putField("shiftOfferResponseId", shiftOfferResponseId);

		// A null note leaves the notes field out of the body entirely.
		if (managerNote != null) {
			putField("notes", managerNote);
		}

		putField("ReturnUpdatedData", Boolean.TRUE);
	}

	@Override
	public ShiftOfferWithResponses parse(final JSONObject responseData) throws JSONException {
		return new ShiftOfferWithResponses(responseData);
	}
}
