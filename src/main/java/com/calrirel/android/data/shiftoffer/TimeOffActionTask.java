/*
 * Sends an action request for one ID through the login flow and reports to TimeOffActionLoader. On
 * an OK response, the record with that ID is deleted from ShiftOfferRepository before the result
 * is deposited. When an app update is required, ERROR is deposited instead.
 */
package com.calrirel.android.data.shiftoffer;

import com.calrirel.android.http.request.RequestState;
import com.calrirel.android.login.BaseLoginFlow;
import com.calrirel.android.login.LoginFlow;
import com.calrirel.android.network.ResponseStatus;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.RefreshResult;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.Result;

public class TimeOffActionTask extends BaseLoginFlow {

    private final TimeOffActionRequest request;
    private final TimeOffActionLoader loader;
    private final String businessUnitId;

    public TimeOffActionTask(String notificationId,
            TimeOffActionLoader loader) {
        this.request = new TimeOffActionRequest(notificationId);
        this.loader = loader;
        // The ID passed in serves as the request path and, under the name businessUnitId, as the
        // key of the record deleted on success.
        this.businessUnitId = notificationId;
    }

    /**
     * Deposits ERROR: the request was not sent, and the loader does not stay in progress.
     */
    @Override
    public void onAppUpdateRequired() {
        LoadState state = LoadState.ERROR;
        loader.depositResult(new Result(state, new RefreshResult(state),
                RefreshTrigger.FOREGROUND_ACTION));
    }

    @Override
    public LoginFlow.LoginOutcome attemptLogin(RequestState state) {
        LoginFlow.LoginOutcome outcome = request.run(state);
        if (!handleOutcome(outcome)) {
            if (request.getRequestResult() == ResponseStatus.OK) {
                // Immediately purge the record from the database.
                ShiftOfferRepository.getInstance().deleteEntity(businessUnitId);
            }
            
            // COMPLETE is deposited for any response once handleOutcome returns false; callers
            // read the response status and codes to see whether the action worked.
            loader.depositResult(new Result(LoadState.COMPLETE,
                    RefreshTrigger.FOREGROUND_ACTION,
                    request.getRequestResult(),
                    request.getHttpStatus(),
                    request.getAppStatusCode()));
        }
        return outcome;

    }
}
