/*
 * Sends a device registration for one push token, cancelling any pending registration retry alarm
 * first. After the request, unless handleOutcome stops the run, the data model cache is cleared.
 * An app update also clears it. isRegistered reports whether the request has completed, and
 * PushRegistrationTask checks it before running this task again.
 */
package com.calrirel.android.login;

import com.calrirel.android.PmApplication;
import com.calrirel.android.http.request.RequestState;
import com.calrirel.android.model.status.DeviceRegisterRequest;

public class TokenRegistrationTask extends TimerRetryTask {
    private final DeviceRegisterRequest request;

    public TokenRegistrationTask(String token) {
        request = new DeviceRegisterRequest(token);
    }

    @Override
    public void onAppUpdateRequired() {
        PmApplication.getInstance().getDataModel().clearCache();
    }

    public boolean isRegistered() {
        return request.isCompleted();
    }

    @Override
    public LoginOutcome attemptLogin(RequestState caller) {
        cancelRetry();

        LoginOutcome outcome = request.run(caller);

        if (handleOutcome(outcome)) {
            return outcome;
        }

        PmApplication.getInstance().getDataModel().clearCache();
        return outcome;
    }
}
