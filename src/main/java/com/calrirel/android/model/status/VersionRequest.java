/*
 * Fetches the current user's profile from the me URL and parses the returned JSON object into an
 * EmployeeProfile.
 */
package com.calrirel.android.model.status;

import org.json.JSONException;
import org.json.JSONObject;

import com.calrirel.android.api.ApiUrls;
import com.calrirel.android.business.EmployeeProfile;
import com.calrirel.android.http.request.ObjectRequest;

public class VersionRequest extends ObjectRequest<EmployeeProfile> {
	public VersionRequest() {
		super(ApiUrls.getMeUrl());
	}

	@Override
	protected EmployeeProfile parseResult(JSONObject jo) throws JSONException {
		return new EmployeeProfile(jo);
	}
}
