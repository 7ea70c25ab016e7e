/*
 * Load result for one roster shift. shift is package-private so RosterLoader can set it, and
 * getShift returns null until then.
 */
package com.calrirel.android.roster;

import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.RefreshResult;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.Result;

public class RosterResult extends Result {
    RosterShift shift;

    public RosterResult(RefreshResult refreshResult, RefreshTrigger refreshTrigger) {
        super(refreshResult, refreshTrigger);
    }

    public RosterShift getShift() {
        return shift;
    }

    public RosterResult(LoadState state, RefreshTrigger refreshTrigger) {
        super(state, refreshTrigger);}
}
