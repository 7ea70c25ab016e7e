/*
 * Result returned by RosterLoader: the selected shift and the other people's shifts that overlap
 * it, plus the refresh status and trigger held by Result.
 */
package com.calrirel.android.roster3;

import com.calrirel.android.datamodel2.common.RefreshResult;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.Result;

import java.util.List;

public class RosterLoadResult extends Result {

    public RosterLoadResult(RefreshResult refreshResult, RefreshTrigger refreshTrigger) {
        super(refreshResult, refreshTrigger);
    }

    /** Other shifts that overlap the selected shift */
    public List<RosterEntry> shiftList;
    /**
     * Remains null when the requested shift is not found, because fetchEntity returns before
     * setting it.
     */
    public RosterEntry selectedShift;
}
