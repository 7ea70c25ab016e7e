/*
 * Result of a time off submission that adds a note string to the base result. The first
 * constructor sets only state and trigger, the second adds the response status, HTTP status and
 * app status code, and the third attaches a refresh result.
 */
package com.calrirel.android.actions;

import com.calrirel.android.network.ResponseStatus;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.RefreshResult;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.Result;

public class TimeOffRequestResult extends Result {
    
    /**
     * TimeOffSubmitTask fills this with the selector ID of the stored request, or leaves it null.
     */
    public final String note;

    public TimeOffRequestResult(LoadState lookupState, RefreshTrigger trigger, String note) {
        super(lookupState, trigger);
        this.note = note;
    }
    
    public TimeOffRequestResult(
            LoadState lookupState,
            RefreshTrigger trigger,
            ResponseStatus requestResult, 
            int httpStatus,
            int appStatusCode,
            String note) {
        super(lookupState, trigger, requestResult, httpStatus, appStatusCode);
        this.note = note;
    }

    public TimeOffRequestResult(LoadState lookupState,
            RefreshResult refreshResult, RefreshTrigger trigger, String note) {
        super(lookupState, refreshResult, trigger);
        this.note = note;
    }
    
    
}
