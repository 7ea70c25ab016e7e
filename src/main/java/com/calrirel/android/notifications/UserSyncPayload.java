/*
 * Parses a sync payload for the current user. The Me object's Id is passed to SyncPayload as the
 * shift-offer employee id, and Me is then parsed into an EmployeeProfile.
 */
package com.calrirel.android.notifications;

import com.calrirel.android.business.EmployeeProfile;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSyncPayload extends SyncPayload
{
	private final EmployeeProfile me;
	
	public UserSyncPayload(final JSONObject aPayload) throws JSONException
	{
		super(aPayload, aPayload.getJSONObject("Me").getString("Id"));

		me = new EmployeeProfile(aPayload.getJSONObject("Me"));
	}

	public EmployeeProfile getMe()
	{
		return me;
	}
}
