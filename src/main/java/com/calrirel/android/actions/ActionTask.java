package com.calrirel.android.actions;

import com.calrirel.android.http.request.RequestState;
import com.calrirel.android.login.BaseLoginFlow;
import com.calrirel.android.login.LoginFlow;
import com.calrirel.android.network.ResponseStatus;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.RefreshResult;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.Result;

/**
 * Runs the action request under the login flow and reports a COMPLETE result to the loader in
 * every case.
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
        // An error still reports COMPLETE, with a COMPLETE refresh result, rather than an error
        // state.
        callback.depositResult(new Result(LoadState.COMPLETE,
                new RefreshResult(LoadState.COMPLETE),
                RefreshTrigger.FOREGROUND_ACTION));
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
