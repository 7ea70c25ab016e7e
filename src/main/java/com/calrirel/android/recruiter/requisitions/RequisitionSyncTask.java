/*
 * Login flow that runs one requisition request and reports the outcome to the loader that queued
 * it. attemptLogin runs the request and returns early when handleOutcome claims the outcome.
 * Otherwise it replaces the cached requisition with the server copy when one was parsed, then
 * deposits a COMPLETE result carrying the requisition and response codes. When an app update is
 * required, an ERROR result is deposited instead.
 */
package com.calrirel.android.recruiter.requisitions;

import com.calrirel.android.datamodel2.common.IdLoader;
import com.calrirel.android.datamodel2.common.LoadReason;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.RefreshResult;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.http.request.RequestState;
import com.calrirel.android.login.BaseLoginFlow;
import com.calrirel.android.login.LoginFlow;

public abstract class RequisitionSyncTask<R extends RequisitionSyncAction> extends BaseLoginFlow {
    private final R requisition;
    private final IdLoader<RequisitionActionResult> actions;

    public RequisitionSyncTask(R requisition, IdLoader<RequisitionActionResult> actions) {
        this.requisition = requisition;
        this.actions = actions;
    }

    @Override
    public void onAppUpdateRequired() {
        // When an app update is required, nothing was stored, so the loader receives an ERROR
        // result, with no requisition.
        actions.depositResult(new RequisitionActionResult(
                LoadState.ERROR, new RefreshResult(LoadState.ERROR), RefreshTrigger.FOREGROUND_ACTION));
    }
    @Override
    public LoginFlow.LoginOutcome attemptLogin(RequestState state) {
        LoginFlow.LoginOutcome outcome = requisition.run(state);
        // When handleOutcome returns true, neither the cache nor the loader is touched here.
        if (handleOutcome(outcome)) {
            return outcome;
        }
        if (requisition.requisition != null) {
            // Refresh the requisition data
            RefreshResult result = requisition.buildResult();
            RequisitionRepository.getInstance().replaceEntity(result, requisition.requisition, LoadReason.FOREGROUND_ACTION);
        }

        // COMPLETE is reported even when no requisition was parsed; the requisition is then null,
        // and the status codes describe the response.
        actions.depositResult(new RequisitionActionResult(LoadState.COMPLETE, RefreshTrigger.FOREGROUND_ACTION,
                requisition.requisition, requisition.getRequestResult(),
                requisition.getHttpStatus(), requisition.getAppStatusCode()));
        return outcome;
    }
}
