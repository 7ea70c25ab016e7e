/*
 * Builds the JSON body for the create feed item call and parses the reply into a FeedItem.
 */
package com.calrirel.android.feed;

import com.calrirel.android.api.ApiUrls;
import com.calrirel.android.model.status.ParsedRequest;
import com.calrirel.android.logging.TextUtils2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditFeedItemRequest extends ParsedRequest<FeedItem> {

	public EditFeedItemRequest(String businessId, String[] selectedBusinessUnitIds,
	                           String text, CharSequence textEs) {
		super(ApiUrls.getCreateFeedItemUrl());

		putField("BusinessId", businessId);
		putField("Text", text);
		// SelectedBusinessUnitIds is sent as a JSON array only when ids are given; a null array
		// leaves the field out.
		if (selectedBusinessUnitIds != null) {
			JSONArray array = new JSONArray();
			for (String idString : selectedBusinessUnitIds) {
				array.put(idString);
			}
			putField("SelectedBusinessUnitIds",  array);
		}
		
		// Text_es is added only when TextUtils2.isNullOrEmpty(textEs) is false.
		if (!TextUtils2.isNullOrEmpty(textEs)) {
			putField("Text_es", textEs);
		}
	}

	@Override
	public FeedItem parse(JSONObject obj) throws JSONException {
		return new FeedItem(obj);
	}
}
