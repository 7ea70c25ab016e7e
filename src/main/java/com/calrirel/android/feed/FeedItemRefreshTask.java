/*
 * Refreshes all stored feed items of one business: the request fetches the list, and replaceItem
 * swaps the stored items on the background queue before notifying listeners.
 */
package com.calrirel.android.feed;

import android.util.Log;

import com.calrirel.android.api.BackgroundQueue;
import com.calrirel.android.login.ItemSyncTask;
import com.calrirel.android.datamodel2.common.LoadReason;
import com.calrirel.android.datamodel2.common.RefreshResult;
import com.calrirel.android.logging.Log2;

public class FeedItemRefreshTask extends ItemSyncTask<FeedItemsRequest> {

	private final LoadReason source;
	private final String businessId;

	public FeedItemRefreshTask(String businessId, LoadReason source) {
		super(new FeedItemsRequest(businessId));
		this.source = source;
		this.businessId = businessId;
	}

	@Override
	public void onAppUpdateRequired() {
		// When an app update is required, the pending repository refresh is cancelled and
		// listeners are still notified.
		EditFeedItemRepository.getInstance().cancelRefresh();
		notifyChanged();
	}

	@Override
	protected void replaceItem(final RefreshResult result) {
		BackgroundQueue.backgroundQueue.post(new Runnable() {

			@Override
			public void run() {
				if (Log2.isLevelEnabled(Log.VERBOSE)) {
					Log2.logLong("BKGND: MgrFeedItemRepository update");
				}

				// Runs on the background queue; notifyChanged comes after the replacement, so
				// listeners see the new items.
				EditFeedItemRepository.getInstance().replaceAllForSelector(businessId, result,
						request.getItems(), source);
				notifyChanged();
			}
		});
	}
}
