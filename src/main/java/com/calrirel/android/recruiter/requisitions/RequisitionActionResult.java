/*
 * Loader result for a requisition action, optionally carrying the requisition the server returned.
 * Only the constructor that takes response details sets requisition. The other two leave it null,
 * as used for the in-progress result in RequisitionAction and the error result in
 * RequisitionSyncTask.
 */
package com.calrirel.android.recruiter.requisitions;

import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.RefreshResult;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.network.ResponseStatus;

public class RequisitionActionResult extends Result {
    public final RequisitionDetails requisition;
    public RequisitionActionResult(LoadState loadState, RefreshTrigger trigger,
                                   RequisitionDetails requisition, ResponseStatus requestResult,
                                   int httpStatus, int appStatusCode) {
        super(loadState, trigger, requestResult, httpStatus, appStatusCode);
        this.requisition = requisition;
    }
    public RequisitionActionResult(LoadState loadState, RefreshTrigger trigger) {
        super(loadState, trigger);
        this.requisition = null;
    }

    public RequisitionActionResult(LoadState loadState, RefreshResult result, RefreshTrigger trigger) {
        super(loadState, result, trigger);
        requisition = null;
    }

}
