/*
 * Builds a parsed request whose fields are the shift offer ID, the response IDs as a JSON array,
 * the note and a ReturnUpdatedData flag, and parses the reply into a ShiftOfferWithResponses.
 */
package com.calrirel.android.g.shiftoffer;

import com.calrirel.android.api.ApiUrls;
import com.calrirel.android.model.status.ParsedRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * A ParsedRequest that updates several responses of a shift offer with a Manager note
 */
public class MultiShiftOfferResponseRequest extends ParsedRequest<ShiftOfferWithResponses> {

	public MultiShiftOfferResponseRequest(final String shiftOfferId,
			final List<String> shiftOfferResponseIds,
			final String managerNote) {

		super(ApiUrls.getDenyShiftOfferResponsesUrl());

		putField("shiftOfferId", shiftOfferId);

		// IDs are copied in list order; an empty list yields an empty array, and a null list
		// throws NullPointerException in the loop.
		JSONArray responseIds = new JSONArray();
		for (String shiftOfferResponseId: shiftOfferResponseIds) {
			responseIds.put(shiftOfferResponseId);
		}

		putField("shiftOfferResponseIds", responseIds);
		putField("note", managerNote);
		putField("ReturnUpdatedData", Boolean.TRUE);
	}

	@Override
	public ShiftOfferWithResponses parse(final JSONObject responseData) throws JSONException {
		return new ShiftOfferWithResponses(responseData);
	}
}
