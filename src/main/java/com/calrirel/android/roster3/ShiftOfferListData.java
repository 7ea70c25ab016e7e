/*
 * Load result holding a flat list of RosterEntry items along with its sync status.
 */
package com.calrirel.android.roster3;

import com.calrirel.android.datamodel2.common.ListResult;
import com.calrirel.android.datamodel2.common.SyncStatus;

import java.util.List;

public class ShiftOfferListData extends ListResult<RosterEntry> {
    public ShiftOfferListData(SyncStatus loadState, List<RosterEntry> entityList) {
        super(loadState, entityList);
    }
}
