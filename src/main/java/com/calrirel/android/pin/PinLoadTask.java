/*
 * Runs the personal-info fetch for a PinLoader as a login-aware task. attemptLogin runs a
 * PinProfileLoader and, on an OK response, stores the parsed PersonDetails and payload in
 * MeRepository. It then passes a SyncStatus to the loader through setPending, which also notifies
 * the loader of a content change.
 */
package com.calrirel.android.pin;

import com.calrirel.android.http.request.RequestState;
import com.calrirel.android.login.BaseLoginFlow;
import com.calrirel.android.login.LoginFlow;
import com.calrirel.android.network.ResponseStatus;
import com.calrirel.android.business.MeRepository;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.SyncStatus;

public class PinLoadTask extends BaseLoginFlow {

    private final PinLoader owner;

    private final PinProfileLoader loader = new PinProfileLoader();

    public PinLoadTask(PinLoader owner) {
        this.owner = owner;
    }

    @Override
    public void onAppUpdateRequired() {
        // Clearing the pending status makes the loader fall back to the session's status from
        // MeRepository.
        owner.setPending(null);
    }

    @Override
    public LoginFlow.LoginOutcome attemptLogin(RequestState state) {
        LoginFlow.LoginOutcome outcome = loader.run(state);

        // A blocking outcome returns before anything is stored or reported, and the loader's
        // pending status stays unchanged.
        if (outcome.isBlocking()) {
            return outcome;
        }

        if (outcome == LoginFlow.LoginOutcome.COMPLETE) {
            if (loader.getRequestResult() == ResponseStatus.OK) {
                MeRepository.getInstance().setPersonDetails(loader.buildResult(), loader.getPayload());
            }
        }

        // This runs for every non-blocking outcome, success or failure, so the loader learns how
        // the fetch ended.
        owner.setPending(new SyncStatus(loader.buildResult(), RefreshTrigger.FOREGROUND_LOAD));

        return outcome;
    }
}
