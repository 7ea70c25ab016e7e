package com.calrirel.android.recruiter.requisitions;

import com.calrirel.android.datamodel2.common.LoadReason;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.RefreshResult;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.http.request.RequestState;
import com.calrirel.android.login.BaseLoginFlow;
import com.calrirel.android.requisition.EmpAnswer;
import com.calrirel.android.requisition.RequisitionStatus;

import java.util.Date;

/**
 * Sends one requisition status change inside the login flow, stores any requisition the server
 * returns, and reports the outcome to the listener.
 */
public class RequisitionSubmitTask extends BaseLoginFlow {

    private final RequisitionStatusRequest details;
    private final RequisitionStatusAction listener;

    public RequisitionSubmitTask(String requisitionId, RequisitionStatus status, Date changedDateTime,
                          String rejectReason, EmpAnswer openReqEmpAnswer, EmpAnswer closeReqEmpAnswer,
                          String note, RequisitionStatusAction listener) {
        this.details = new RequisitionStatusRequest(requisitionId, status, changedDateTime, rejectReason,
                openReqEmpAnswer, closeReqEmpAnswer, note);
        this.listener= listener;
    }

    @Override
    public void onAppUpdateRequired() {
        // The server refuses the change when an app update is required, so the listener gets an
        // ERROR result and stops waiting.
        listener.depositResult(new RequisitionStatusResult(LoadState.ERROR, new RefreshResult(LoadState.ERROR),
                RefreshTrigger.FOREGROUND_ACTION));
    }

    @Override
    public LoginOutcome attemptLogin(RequestState promise) {
        // handleOutcome decides whether this outcome needs a login retry; results are processed
        // only when it does not.
        LoginOutcome outcome = details.run(promise);

        // if outcome does not require login retry, process result
        if (!handleOutcome(outcome)) {

            // if a requisition was returned, update its record
            if (details.requisition != null) {
                // The local record is replaced only when a requisition came back; the listener is
                // notified either way.
                RefreshResult result = details.buildResult();
                RequisitionRepository.getInstance().replaceEntity(result, details.requisition, LoadReason.FOREGROUND_ACTION);
            }

            // notify listener with the result
            listener.depositResult(new RequisitionStatusResult(LoadState.COMPLETE,
                    RefreshTrigger.FOREGROUND_ACTION,
                    details.requisition,
                    details.getRequestResult(),
                    details.getHttpStatus(),
                    details.getAppStatusCode()));
        }

        // return login result for auth flow handling
        return outcome;
    }
}
