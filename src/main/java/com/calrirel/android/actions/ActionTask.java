package com.calrirel.android.actions;

import com.calrirel.android.http.request.RequestState;
import com.calrirel.android.login.BaseLoginFlow;
import com.calrirel.android.login.LoginFlow;
import com.calrirel.android.network.ResponseStatus;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.Result;

/**
 * Runs the action request under the login flow and reports a COMPLETE result to the loader, or an
 * ERROR result when an app update is required.
 */
public class ActionTask extends BaseLoginFlow {
    private final ActionRequest request;
    private final TimeOffSyncLoader callback;
    private final String cacheKey;

    public ActionTask(String entityId, TimeOffSyncLoader callback) {
        this.request = new ActionRequest(entityId);
        this.callback = callback;
        this.cacheKey = entityId;
    }

    @Override
    public void onAppUpdateRequired() {
        // Nothing was removed, so the loader gets an ERROR result (HTTP_ERROR/400) rather than a
        // success.
        callback.depositResult(new Result(LoadState.ERROR, RefreshTrigger.FOREGROUND_ACTION));
    }

    @Override
    public LoginFlow.LoginOutcome attemptLogin(RequestState state) {
        LoginOutcome outcome = request.run(state);
        // A true result from handleOutcome means the login flow took over, so no result is
        // deposited on this attempt.
        if (!handleOutcome(outcome)) {
            ResponseStatus requestResult = request.getRequestResult();
            // Only an OK status drops the cached entry for this id; any other status leaves the
            // cache as it is.
            if (requestResult == ResponseStatus.OK) {
                TimeOffRepository.getInstance().deleteEntity(cacheKey);
            }
            callback.depositResult(new Result(LoadState.COMPLETE, RefreshTrigger.FOREGROUND_ACTION, requestResult,
                    request.getHttpStatus(), request.getAppStatusCode()));
        }
        return outcome;
    }
}
