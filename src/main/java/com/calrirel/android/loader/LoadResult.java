/*
 * A Result with a public count field; it can be built from a snapshot's result, from a SyncStatus
 * or from another Result.
 */
package com.calrirel.android.loader;

import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.datamodel2.common.ResultSnapshot;
import com.calrirel.android.datamodel2.common.SyncStatus;

public class LoadResult extends Result {
	public int count;
	public LoadResult (ResultSnapshot snapshot) {
		super(snapshot.result);
	}
	
	public LoadResult (SyncStatus syncResult) {
		super(syncResult);
	}
	
	public LoadResult (Result result) {
		super(result);
	}
}
