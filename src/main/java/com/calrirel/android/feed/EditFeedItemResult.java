package com.calrirel.android.feed;

import com.calrirel.android.network.ResponseStatus;
import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.RefreshResult;

/**
 * Result of posting a feed item, which carries the parsed FeedItem alongside the usual load state
 * and response status.
 */
public class EditFeedItemResult extends Result {

	/**
	 * Stays null for the constructors that take no FeedItem, and also when the request returned no
	 * item.
	 */
	private FeedItem mFeedItem;

	public EditFeedItemResult(LoadState state, RefreshTrigger triggeredBy) {
		super(state, triggeredBy);
	}

	public EditFeedItemResult(LoadState state, RefreshTrigger triggeredBy, ResponseStatus completionReason,
	                        int httpStatus, int updateStatus, FeedItem result) {
		super(state, triggeredBy, completionReason, httpStatus, updateStatus);
		mFeedItem = result;
	}

	public FeedItem getFeedItem() {
		return mFeedItem;
	}

	/**
	 * Result built from a RefreshResult, used when an app update is required.
	 */
	public EditFeedItemResult(LoadState state, RefreshResult computeResult, RefreshTrigger triggeredBy) {
		super(state, computeResult, triggeredBy);
	}
}
