/*
 * Pairs the loaded I9 records with their sync status, as the result type the I9 status list loader
 * returns.
 */
package com.calrirel.android.i9;

import com.calrirel.android.datamodel2.common.ListResult;
import com.calrirel.android.datamodel2.common.SyncStatus;

import java.util.List;

public class I9StatusList extends ListResult<I9Record>
{
	public I9StatusList(SyncStatus syncStatus, List<I9Record> data)
	{
		super(syncStatus, data);
	}
}
