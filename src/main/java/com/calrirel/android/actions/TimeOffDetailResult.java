/*
 * Carries the load state of a detail lookup together with the time off record, which stays null
 * until one is found.
 */
package com.calrirel.android.actions;

import com.calrirel.android.datamodel2.common.RefreshResult;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.Result;

public class TimeOffDetailResult extends Result {
    
    public TimeOff timeOff;

    public TimeOffDetailResult(RefreshResult syncResult, RefreshTrigger trigger) {
        super(syncResult, trigger);
    }

    
}
