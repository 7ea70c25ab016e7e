/*
 * Runs the requisition detail request inside the login flow and routes its outcome. When
 * handleOutcome reports that no login retry is needed, an OK response with a payload goes to the
 * ApplicantLoader callback along with the parsed details. A 404 deletes the requisition from the
 * local repository, and any other failure is still passed to the callback. The outcome is always
 * returned so the login flow can decide whether to retry.
 */
package com.calrirel.android.recruiter.requisitions;

import com.calrirel.android.datamodel2.common.LoadReason;
import com.calrirel.android.http.request.RequestState;
import com.calrirel.android.login.BaseLoginFlow;
import com.calrirel.android.login.LoginFlow;
import com.calrirel.android.network.ResponseStatus;
import com.calrirel.android.recruiter.applicant.ApplicantLoader;
import com.calrirel.android.recruiter.applicant.RequisitionApplicantsStateRepository;

import java.net.HttpURLConnection;

public class RequisitionDetailTask extends BaseLoginFlow {

    /**
     * Created once in the constructor, so retries of this task reuse the same request object and
     * its result fields.
     */
    private final RequisitionDetailRequest detailRequest;
    private final ApplicantLoader callback;
    private final String requisitionId;
    private final LoadReason reason;

    public RequisitionDetailTask(String requisitionId, ApplicantLoader callback, LoadReason reason) {
        this.detailRequest = new RequisitionDetailRequest(requisitionId);
        this.requisitionId = requisitionId;
        this.callback = callback;
        this.reason = reason;
    }

    @Override
    public void onAppUpdateRequired() {
        // When an app update is required, the pending applicants-state refresh is cancelled and no
        // request is run.
        RequisitionApplicantsStateRepository.getInstance().cancelRefresh();
    }

    @Override
    public LoginFlow.LoginOutcome attemptLogin(RequestState promise) {
        // Result fields on the request are read only after handleOutcome says no login retry is
        // pending.
        LoginOutcome outcome = detailRequest.run(promise);

        // if outcome does not require login retry, process result
        if (!handleOutcome(outcome)) {

            if (detailRequest.getRequestResult() == ResponseStatus.OK) {

                // apply results unless no payload was returned
                if (detailRequest.getPayload() != null) {
                    callback.applyResult(detailRequest.buildResult(), detailRequest.getPayload(), detailRequest.details,
                            reason);
                }
            } else if (detailRequest.getRequestResult() == ResponseStatus.HTTP_ERROR &&
                    detailRequest.getHttpStatus() == HttpURLConnection.HTTP_NOT_FOUND) {

                // if requisition not found remove it from the repository
                RequisitionRepository.getInstance().deleteEntity(requisitionId);

            } else {

                // pass error response to loader(s)
                callback.applyResult(detailRequest.buildResult(), detailRequest.getPayload(), detailRequest.details,
                        reason);
            }
        }

        // return login result for auth flow handling
        return outcome;
    }
}
