/*
 * Load result holding the roster as a list of RosterGroup entries along with its sync status.
 */
package com.calrirel.android.roster3;

import com.calrirel.android.datamodel2.common.ListResult;
import com.calrirel.android.datamodel2.common.SyncStatus;

import java.util.List;

public class RosterData extends ListResult<RosterGroup> {
    public RosterData(SyncStatus loadState, List<RosterGroup> entityList) {
        super(loadState, entityList);
    }
}
