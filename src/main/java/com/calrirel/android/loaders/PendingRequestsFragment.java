/*
 * Lists the manager's pending requests as a feed through FeedLoader, using the manager's job id
 * and a fixed newest-first order.
 */
package com.calrirel.android.loaders;

import android.os.Bundle;

import com.calrirel.android.datamodel2.common.SortOrder;
import com.calrirel.android.feed.FeedItem;
import com.calrirel.android.feed.FeedLoader;
import com.calrirel.android.feed.FeedResult;
import com.calrirel.android.session.UserContextManager;

public class PendingRequestsFragment extends ResultListFragment<FeedLoader, FeedResult, FeedItem> {

	public PendingRequestsFragment() {
		loaderId = 133;
	}
	
	@Override
	protected Bundle createParameters() {
	    String employeeId = UserContextManager.getManagerContext().getJobId();
	    // The direction is always DESC; no preference is consulted.
	    return FeedLoader.createArguments(
	    		employeeId,
	    		SortOrder.DESC,
	    		forceReload);
	}

	@Override
	protected FeedLoader createLoader(Bundle parameters) {
	    return new FeedLoader(getActivity(), parameters);
	}

}
