/*
 * Pairs the loaded feed items with their sync status, as the result type FeedLoader returns.
 */
package com.calrirel.android.feed;

import com.calrirel.android.datamodel2.common.ListResult;
import com.calrirel.android.datamodel2.common.SyncStatus;

import java.util.List;

public class FeedResult extends ListResult<FeedItem>
{

	public FeedResult(SyncStatus syncStatus, List<FeedItem> data)
	{
		super(syncStatus, data);
	}

}
