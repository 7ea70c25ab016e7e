/*
 * Runs GetNotesRequest under the login flow for ApplicantNotesLoader, passing the built result and
 * parsed items to deliverNotes, or calling onErrorResponse when an app update is required. Nothing
 * is delivered when handleOutcome consumes the outcome.
 */
package com.calrirel.android.applicantnotes;

import com.calrirel.android.http.request.RequestState;
import com.calrirel.android.login.BaseLoginFlow;
import com.calrirel.android.login.LoginFlow;

public class GetNotesTask extends BaseLoginFlow {
    private final GetNotesRequest request;
    private final ApplicantNotesLoader callback;

    public GetNotesTask(String businessUnitId, String jobApplicationId, ApplicantNotesLoader callback) {
        this.request = new GetNotesRequest(businessUnitId, jobApplicationId);
        this.callback = callback;
    }

    @Override
    public void onAppUpdateRequired() {
        callback.onErrorResponse();
    }

    @Override
    public LoginFlow.LoginOutcome attemptLogin(RequestState state) {
        LoginOutcome outcome = request.run(state);
        if (!handleOutcome(outcome)) {
            callback.deliverNotes(request.buildResult(), request.getItems());
        }
        return outcome;
    }
}
