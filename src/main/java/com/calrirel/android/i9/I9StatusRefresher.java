package com.calrirel.android.i9;

import android.util.Log;

import com.calrirel.android.api.BackgroundQueue;
import com.calrirel.android.login.ItemSyncTask;
import com.calrirel.android.datamodel2.common.LoadReason;
import com.calrirel.android.datamodel2.common.RefreshResult;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.logging.PmPreferences;

/**
 * Refreshes the cached I9 status list for one business unit.
 */
public class I9StatusRefresher extends ItemSyncTask<I9StatusRequest>
{
	private final String key;
	private final LoadReason reason;
	
	public I9StatusRefresher(String businessUnitId, PmPreferences.OverdueDateLimit overdueLimit, LoadReason reason)
	{
		super(new I9StatusRequest(businessUnitId, overdueLimit));
		this.reason = reason;
		// The business unit id is the selector whose records replaceAllForSelector swaps out.
		key = businessUnitId;
	}

	@Override
	public void onAppUpdateRequired()
	{
		// Only clears pending state here. The record replacement happens in replaceItem.
		I9StatusManager.getInstance().cancelRefresh();
		notifyChanged();
	}

	@Override
	protected void replaceItem(final RefreshResult result)
	{
		// The cache replacement runs on the background queue. notifyChanged is called only after it
		// completes, so the task never reports done before the cache is written.
		BackgroundQueue.backgroundQueue.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (Log2.isLevelEnabled(Log.VERBOSE))
					Log2.logLong("BKGND: MgrI9StatusRepository update");

				I9StatusManager.getInstance().replaceAllForSelector(key, result, request.getItems(), reason);

				notifyChanged();
			}
		});
	}
}
