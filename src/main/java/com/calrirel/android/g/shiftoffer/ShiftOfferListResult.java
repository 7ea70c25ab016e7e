/*
 * ListResult of ShiftOffer entities that only fixes the element type and passes the sync status
 * and list to ListResult.
 */
package com.calrirel.android.g.shiftoffer;

import com.calrirel.android.datamodel2.common.ListResult;
import com.calrirel.android.datamodel2.common.SyncStatus;

import java.util.List;

public class ShiftOfferListResult extends ListResult<ShiftOffer> {

	public ShiftOfferListResult(SyncStatus syncStatus, List<ShiftOffer> newEntities) {
		super(syncStatus, newEntities);
	}

}
