/*
 * Fetches user data parsed into a UserSyncPayload. Its all-rosters and course-list flags are fixed
 * to true, whereas DatedRequest takes them from its caller.
 */
package com.calrirel.android.model.status;

import org.json.JSONException;
import org.json.JSONObject;

import com.calrirel.android.api.ApiUrls;
import com.calrirel.android.notifications.UserSyncPayload;

public class SettingsRequest extends ItemRequest<UserSyncPayload> {
	public SettingsRequest() {
		super(ApiUrls.getUserDataUrl());
	}
	
	@Override
	protected UserSyncPayload parseResult(JSONObject jo) throws JSONException {
		return new UserSyncPayload(jo);
	}

	@Override
	public boolean includesAllRosters() {
		return true;
	}

	@Override
	public boolean includesCourseList() {
		return true;
	}
}
