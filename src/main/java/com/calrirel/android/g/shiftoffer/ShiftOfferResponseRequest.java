package com.calrirel.android.g.shiftoffer;

import com.calrirel.android.api.ApiUrls;
import com.calrirel.android.model.status.ParsedRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A ParsedRequest that responds to a shift offer response with an optional Manager note and an optional overtime limit override
 */
public class ShiftOfferResponseRequest extends ParsedRequest<ShiftOfferResponseResult> {

	public ShiftOfferResponseRequest(final String shiftOfferResponseId, final String managerNote, final boolean overrideOvertimeLimit) {
		super(ApiUrls.getApproveShiftOfferResponseUrl());

		putField("shiftOfferResponseId", shiftOfferResponseId);

		// Notes is left out when managerNote is null, and OverrideOvertimeLimit is sent only when
		// true.
		if (managerNote != null) {
			putField("Notes", managerNote);
		}
		if (overrideOvertimeLimit) {
			putField("OverrideOvertimeLimit", Boolean.TRUE);
		}

		// Asks for both the updated shift offer and roster, which ShiftOfferResponseResult
		// requires.
		putField("ReturnUpdatedData", Boolean.TRUE);
		putField("ReturnUpdatedRoster", Boolean.TRUE);
	}

	@Override
	public ShiftOfferResponseResult parse(final JSONObject responseData) throws JSONException {
		return new ShiftOfferResponseResult(responseData);
	}
}
