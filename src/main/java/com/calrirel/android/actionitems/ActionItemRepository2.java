/*
 * Fetches action items of one type through ActionItemRequest2 and passes them to the
 * ActionItemRepository singleton with the load reason given at construction. replaceItem and
 * onAppUpdateRequired both end with notifyChanged().
 */
package com.calrirel.android.actionitems;

import android.util.Log;

import com.calrirel.android.api.BackgroundQueue;
import com.calrirel.android.datamodel2.common.LoadReason;
import com.calrirel.android.datamodel2.common.RefreshResult;
import com.calrirel.android.login.ItemSyncTask;
import com.calrirel.android.logging.Log2;

public class ActionItemRepository2 extends ItemSyncTask<ActionItemRequest2> {
	private final LoadReason reason;

	public ActionItemRepository2(LoadReason reason, int type) {
		super(new ActionItemRequest2(type));
		this.reason = reason;
	}

	@Override
	public void onAppUpdateRequired() {
		ActionItemRepository.getInstance().cancelRefresh();
		notifyChanged();
	}

	@Override
	protected void replaceItem(final RefreshResult result) {
		BackgroundQueue.backgroundQueue.post(new Runnable() {
			public void run() {
				if (Log2.isLevelEnabled(Log.VERBOSE)) {
					Log2.logLong("BKGND: ActionItemRepository replaceAllEntities");
				}
				// request is the ActionItemRequest2 built in the constructor. notifyChanged() runs
				// inside the same Runnable, so listeners hear of the change only after
				// replaceAllEntities has returned.
				ActionItemRepository.getInstance().replaceAllEntities(result,
						request.getItems(), reason);
				notifyChanged();
			}
		});
	}
}
