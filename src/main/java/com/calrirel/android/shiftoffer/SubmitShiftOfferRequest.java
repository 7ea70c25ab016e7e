/*
 * Builds the server call that records a response status and an optional note for one offer and
 * asks for the updated record back, which parse turns into a ShiftOffer.
 */
package com.calrirel.android.shiftoffer;

import com.calrirel.android.api.ApiUrls;
import com.calrirel.android.model.status.ParsedRequest;
import com.calrirel.android.datamodel2.common.RequestStatus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A ParsedRequest that submits a status and an optional note for a request.
 */
public class SubmitShiftOfferRequest extends ParsedRequest<ShiftOffer>
{
	public SubmitShiftOfferRequest(String id, RequestStatus status, String note)
	{
		super(ApiUrls.getTimeOffManagerResponseUrl());
		putField("Id", id);
		// Sends the server code from getValue, not the ordinal the database and the loader bundle
		// use.
		putField("Status", status.getValue());
		// When note is null the Note field is left out entirely, rather than sent empty.
		if (note != null)
			putField("Note", note);
		putField("ReturnUpdatedData", Boolean.TRUE);
	}

	@Override
	public ShiftOffer parse(JSONObject resultValue) throws JSONException
	{
		return new ShiftOffer(resultValue);
	}
}
