/*
 * Load result that combines the locally stored shift with the server's available employees and
 * level name. The public fields are filled after construction: ShiftDetailCallback sets the
 * employee list and level name, and ShiftLoader sets shift.
 */
package com.calrirel.android.roster;

import java.util.List;

import com.calrirel.android.network.ResponseStatus;
import com.calrirel.android.g.shiftoffer.ShiftOfferResponse;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.RefreshResult;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.Result;

public class ShiftDetailResult extends Result {
    public RosterShift shift;
    public List<ShiftOfferResponse> availableEmployees;
    public String levelName;

    public ShiftDetailResult(RefreshResult refreshResult, RefreshTrigger refreshTrigger) {
        super(refreshResult, refreshTrigger);
    }

    public List<ShiftOfferResponse> getAvailableEmployees() {
        return availableEmployees;
    }

    public RosterShift getShift() {
        return shift;
    }

    public ShiftDetailResult(LoadState loading, RefreshTrigger refreshTrigger,
                             ResponseStatus memo, int apiStatus, int status) {
        // Passes an explicit response status, API status and status code, as ShiftLoader does for
        // its local in-progress result.
        super(loading, refreshTrigger, memo, apiStatus, status);
    }

    public ShiftDetailResult(LoadState loading, RefreshTrigger refreshTrigger) {
        super(loading, refreshTrigger);
    }
}
