/*
 * Fetches the list for one employee. On a result it passes the parsed items to
 * TimeOffRequestRepository on the background queue, which replaces what is stored for that
 * employee id under the given load reason, and then signals a change. If an app update is required
 * it cancels that repository's refresh and signals a change instead.
 */
package com.calrirel.android.shiftoffer;

import android.util.Log;

import com.calrirel.android.api.BackgroundQueue;
import com.calrirel.android.login.ItemSyncTask;
import com.calrirel.android.datamodel2.common.LoadReason;
import com.calrirel.android.datamodel2.common.RefreshResult;
import com.calrirel.android.logging.Log2;

public class ShiftOfferSyncTask extends ItemSyncTask<FetchShiftOffersRequest> {
	private final String employeeId;
	private final LoadReason reason;
	
	public ShiftOfferSyncTask(String employeeId, LoadReason reason) {
		super(new FetchShiftOffersRequest(employeeId));
		this.employeeId = employeeId;
		this.reason = reason;
	}

	@Override
	protected void replaceItem(final RefreshResult result) {
		// The replace and notifyChanged both run inside the posted runnable, so listeners are told
		// only after the replace has finished.
		BackgroundQueue.backgroundQueue.post(new Runnable() {
			@Override
			public void run() {
				if (Log2.isLevelEnabled(Log.VERBOSE)) {
					Log2.logLong("BKGND: MgrTimeOffRepository replaceAllEntities");
				}
				TimeOffRequestRepository.getInstance().replaceAllForSelector(
						employeeId, result, request.getItems(), reason);
				notifyChanged();
			}
		});
	}

	@Override
	public void onAppUpdateRequired() {
		TimeOffRequestRepository.getInstance().cancelRefresh();
		notifyChanged();
	}
}
