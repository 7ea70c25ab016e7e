/*
 * Requests the list for one employee id from a URL built by ApiUrls and turns each JSON item into
 * a ShiftOffer; a missing required field makes parseItem throw JSONException.
 */
package com.calrirel.android.shiftoffer;

import com.calrirel.android.api.ApiUrls;
import com.calrirel.android.http.request.ListRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A ListRequest whose items are parsed into ShiftOffer objects.
 */
public class FetchShiftOffersRequest extends ListRequest<ShiftOffer>
{
	public FetchShiftOffersRequest(String employeeId)
	{
		super(ApiUrls.getManagerTimeOffsUrl(employeeId));
	}

	@Override
	public ShiftOffer parseItem(JSONObject item) throws JSONException
	{
		return new ShiftOffer(item);
	}
}
