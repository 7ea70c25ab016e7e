/*
 * Fetches the I9 status list for one business unit from a URL built from the unit id and the
 * overdue limit, and parses each JSON item into an I9Record.
 */
package com.calrirel.android.i9;

import com.calrirel.android.api.ApiUrls;
import com.calrirel.android.http.request.ListRequest;
import com.calrirel.android.logging.PmPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class I9StatusRequest extends ListRequest<I9Record>
{
	public I9StatusRequest(String businessId, PmPreferences.OverdueDateLimit overdueLimit)
	{
		super(ApiUrls.getI9StatusUrl(businessId, overdueLimit));
	}

	/**
	 * Each item goes through the JSON constructor, which derives REVERIFICATION_DUE.
	 */
	@Override
	public I9Record parseItem(JSONObject jsonObject) throws JSONException
	{
		return new I9Record(jsonObject);
	}

	@Override
	public int getConnectTimeout()
	{
		return 135000;
	}
	
	@Override
	public int getReadTimeout()
	{
		return 120000;
	}
}
