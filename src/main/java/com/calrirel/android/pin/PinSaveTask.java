/*
 * Performs the save for a PinSaveLoader as a login-aware task. It wraps the form in a
 * PinChangeRequest and runs it; on an OK response it stores the returned details in MeRepository
 * and copies the PIN, IVR number and phones into the result. Every non-blocking outcome ends in
 * depositResult. An app-update-required event deposits an ERROR result.
 */
package com.calrirel.android.pin;

import com.calrirel.android.http.request.RequestState;
import com.calrirel.android.login.BaseLoginFlow;
import com.calrirel.android.login.LoginFlow;
import com.calrirel.android.network.ResponseStatus;
import com.calrirel.android.business.MeRepository;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.RefreshTrigger;

public class PinSaveTask extends BaseLoginFlow {

    private final PinChangeRequest request;
    private final PinSaveLoader owner;

    public PinSaveTask(PinFormData request, PinSaveLoader owner) {
        this.request = new PinChangeRequest(request);
        this.owner = owner;
    }

    @Override
    public void onAppUpdateRequired() {
        owner.depositResult(new PinSaveResult(LoadState.ERROR, RefreshTrigger.FOREGROUND_ACTION));
    }

    @Override
    public LoginFlow.LoginOutcome attemptLogin(RequestState state) {
        LoginFlow.LoginOutcome outcome = request.run(state);

        // A blocking outcome returns without depositing anything, so the loader gets no result
        // from this call.
        if (outcome.isBlocking()) {
            return outcome;
        }

        // The result is built before the success check, so a failed save still reports the
        // request's status, with its extra fields left null.
        PinSaveResult result = new PinSaveResult(request.buildResult(),
                RefreshTrigger.FOREGROUND_ACTION);
        if (outcome == LoginFlow.LoginOutcome.COMPLETE) {
            // On success, update the repository and pass the new PIN details on
            if (request.getRequestResult() == ResponseStatus.OK) {
                MeRepository.getInstance().setPersonDetails(request.buildResult(), request.getResult());

                // newPin and ivrNumber were set by PinChangeRequest.parse during run. The phones
                // come from the parsed PersonDetails.
                result.pin = request.newPin;
                result.ivrNumber = request.ivrNumber;
                result.cellPhone = request.getResult().cellPhone;
                result.homePhone = request.getResult().homePhone;
            }
        }

        owner.depositResult(result);

        return outcome;
    }
}
