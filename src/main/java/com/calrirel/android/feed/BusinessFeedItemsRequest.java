/*
 * Request aimed at the feed item URL built from both ids, which also hands businessId to
 * BaseRequest.
 */
package com.calrirel.android.feed;

import com.calrirel.android.api.ApiUrls;
import com.calrirel.android.model.status.BaseRequest;

public class BusinessFeedItemsRequest extends BaseRequest {

	public BusinessFeedItemsRequest(String businessId, String feedItemId) {
		super(ApiUrls.getFeedItemUrl(businessId, feedItemId), businessId);
	}
}
