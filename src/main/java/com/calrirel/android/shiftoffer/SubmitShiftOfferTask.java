/*
 * Queued task that runs the response request, saves the updated offer the server returns and
 * reports the outcome to the ShiftOfferActionRepository loader that created it. After the request
 * runs, if handleOutcome does not take over, the returned offer is written to
 * TimeOffRequestRepository. Then a COMPLETE result is deposited, carrying the request's result,
 * HTTP status and app status code.
 */
package com.calrirel.android.shiftoffer;

import com.calrirel.android.http.request.RequestState;
import com.calrirel.android.login.BaseLoginFlow;
import com.calrirel.android.login.LoginFlow;
import com.calrirel.android.datamodel2.common.LoadReason;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.RefreshResult;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.RequestStatus;
import com.calrirel.android.datamodel2.common.Result;

import java.net.HttpURLConnection;

public class SubmitShiftOfferTask extends BaseLoginFlow {
    private final SubmitShiftOfferRequest request;
    private final ShiftOfferActionRepository callback;

    public SubmitShiftOfferTask(String id, RequestStatus status, String notes, ShiftOfferActionRepository callback) {
        request = new SubmitShiftOfferRequest(id, status, notes);
        this.callback = callback;
    }

    @Override
    public void onAppUpdateRequired() {
        // The response was not sent, so the loader gets an ERROR result rather than a success.
        callback.depositResult(new Result(LoadState.ERROR, RefreshTrigger.FOREGROUND_ACTION));
    }

    @Override
    public LoginFlow.LoginOutcome attemptLogin(RequestState requestState) {
        LoginFlow.LoginOutcome outcome = request.run(requestState);

        // When handleOutcome returns true, no result is deposited here, and the outcome is still
        // returned.
        if(!handleOutcome(outcome)) {
            if (request.getResult() != null) {
                RefreshResult result = request.buildResult();

                // codes 2702 and 2703 on an HTTP 200 are stored as a 409 result
                if (result.httpCode == HttpURLConnection.HTTP_OK && (result.retryCount == 2702 || result.retryCount == 2703)) {
                    // For example, a 200 result with retryCount 2703 becomes one with the same
                    // status, httpCode 409 and retryCount 2703; other results pass through
                    // unchanged.
                    result = new RefreshResult(result.status, HttpURLConnection.HTTP_CONFLICT, result.retryCount);
                }
                // The stored offer gets the possibly rewritten result. The result deposited below
                // is built from the request's own values, so the 409 rewrite does not reach the
                // loader.
                TimeOffRequestRepository.getInstance().replaceEntity(result, request.getResult(), LoadReason.FOREGROUND_ACTION);
            }
            // Runs whether or not the server sent an offer back, so the loader is told the
            // response has completed in both cases.
            callback.depositResult(new Result(LoadState.COMPLETE, RefreshTrigger.FOREGROUND_ACTION, request.getRequestResult(),
                    request.getHttpStatus(), request.getAppStatusCode()));
        }

        return outcome;
    }
}
