package com.calrirel.android.feed;

import com.calrirel.android.api.ApiUrls;
import com.calrirel.android.http.request.ListRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists a business's feed items, parsed into the feed FeedItem with its Spanish text.
 */
public class FeedItemsRequest extends ListRequest<FeedItem> {

	public FeedItemsRequest(String businessId) {
		super(ApiUrls.getFeedItemsUrl(businessId));
	}

	@Override
	public FeedItem parseItem(JSONObject obj) throws JSONException {
		return new FeedItem(obj);
	}
}
