/*
 * A list request for the action-items URL that ApiUrls builds for the given type. Each JSON object
 * in the response becomes an ActionItem.
 */
package com.calrirel.android.actionitems;

import org.json.JSONException;
import org.json.JSONObject;

import com.calrirel.android.api.ApiUrls;
import com.calrirel.android.http.request.ListRequest;

public class ActionItemRequest2 extends ListRequest<ActionItem> {
	public ActionItemRequest2(int type) {
		super(ApiUrls.getActionItemsUrl(type));
	}

	@Override
	public ActionItem parseItem(JSONObject json) throws JSONException {
		return new ActionItem(json);
	}
}
