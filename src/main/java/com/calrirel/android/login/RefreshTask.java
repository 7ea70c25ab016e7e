/*
 * Refreshes the current person's profile with a version request when a user is logged in. The
 * result and payload go to MeRepository whatever the status. Only an OK result re-registers the
 * push token, and for a refresh-timer load it also shows the opt-in prompt. With no logged-in
 * user, it reports a locally built HTTP_ERROR result with code 401 to MeRepository and returns
 * COMPLETE.
 */
package com.calrirel.android.login;

import com.calrirel.android.PmApplication;
import com.calrirel.android.http.request.RequestState;
import com.calrirel.android.network.ResponseStatus;
import com.calrirel.android.model.status.VersionRequest;
import com.calrirel.android.business.MeRepository;
import com.calrirel.android.datamodel2.common.LoadReason;
import com.calrirel.android.datamodel2.common.RefreshResult;
import com.calrirel.android.gcm.FcmTokenRegistrar;
import com.calrirel.android.logging.PmPreferences;

public class RefreshTask extends BaseLoginFlow {
    private final LoadReason trigger;
    private final VersionRequest foregroundSync;

    public RefreshTask(LoadReason reason) {
        trigger = reason;
        foregroundSync = new VersionRequest();
    }

    public RefreshResult getResponse() {
        // Built from the request. FeedSyncTask returns this as its status result whenever a
        // refresh task exists.
        return foregroundSync.buildResult();
    }

    @Override
    public void onAppUpdateRequired() {
        MeRepository.getInstance().cancelRefresh();
    }

    public boolean isForegroundDone() {
        return foregroundSync.isCompleted();
    }

    @Override
    public LoginOutcome attemptLogin(RequestState caller) {
        LoginOutcome outcome;

        if (PmPreferences.isLoggedIn()) {
            outcome = foregroundSync.run(caller);

            if (handleOutcome(outcome)) {
                return outcome;
            }

            // Called for failed results too, so MeRepository receives errors as well as data.
            MeRepository.getInstance().setPerson(foregroundSync.buildResult(), foregroundSync.getPayload());

            if (foregroundSync.getRequestResult() == ResponseStatus.OK) {
                FcmTokenRegistrar.reRegister();

                if (trigger == LoadReason.REFRESH_TIMER) {
                    PmApplication.getSessionData().showEmployeeOptInNag();
                }
            }
        } else {
            outcome = LoginOutcome.COMPLETE;
            // No request runs in this branch; the 401 result is built locally.
            MeRepository.getInstance().onFailed(new RefreshResult(ResponseStatus.HTTP_ERROR, 401, 0), trigger);
        }

        return outcome;
    }
}
