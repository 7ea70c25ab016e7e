/*
 * Runs one emergency contact request as a login flow step and reports the outcome to the loader
 * that queued it. On a complete, OK response it also stores the server's contact in the shared
 * MeRepository. If an app update is required, it reports an error instead.
 */
package com.calrirel.android.datamodel2.emergencycontact;

import com.calrirel.android.http.request.RequestState;
import com.calrirel.android.login.BaseLoginFlow;
import com.calrirel.android.login.LoginFlow;
import com.calrirel.android.network.ResponseStatus;
import com.calrirel.android.business.MeRepository;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.Result;

public class EmergencyContactTask extends BaseLoginFlow {

    private final EmergencyContactRequest request;
    private final EmergencyContactLoader loader;

    public EmergencyContactTask(EmergencyContactData memberData, String contactId, EmergencyContactLoader loader) {
        request = new EmergencyContactRequest(memberData, contactId);
        this.loader = loader;
    }

    @Override
    public void onAppUpdateRequired() {
        loader.depositResult(new Result(LoadState.ERROR, RefreshTrigger.FOREGROUND_ACTION));
    }

    @Override
    public LoginFlow.LoginOutcome attemptLogin(RequestState requestState) {
        LoginFlow.LoginOutcome loginOutcome = request.run(requestState);
        // A blocking outcome returns without depositing anything, so the loader keeps its
        // in-progress result.
        if (loginOutcome.isBlocking())
            return loginOutcome;
        Result result = new Result(request.buildResult(), RefreshTrigger.FOREGROUND_ACTION);
        // The repository is updated only when the flow completed and the server answered OK; the
        // loader gets a result in either case.
        if ((loginOutcome == LoginFlow.LoginOutcome.COMPLETE) && (request.getRequestResult() == ResponseStatus.OK)) {
            MeRepository.getInstance().setEmergencyContact(request.buildResult(), request.getResult());
        }
        loader.depositResult(result);
        return loginOutcome;
    }

}
