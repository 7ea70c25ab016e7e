/*
 * Runs a ShiftDetailRequest under the login flow and hands the parsed result to the ShiftLoader
 * through depositResult.
 */
package com.calrirel.android.roster;

import com.calrirel.android.http.request.RequestState;
import com.calrirel.android.login.BaseLoginFlow;
import com.calrirel.android.login.LoginFlow;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.RefreshTrigger;

public class ShiftDetailCallback extends BaseLoginFlow {
    private final ShiftDetailRequest request;

    private final ShiftLoader loader;

    public ShiftDetailCallback(String shiftId, ShiftLoader loader) {
        this.request = new ShiftDetailRequest(shiftId);
        this.loader = loader;
    }

    @Override
    public void onAppUpdateRequired() {
        // Deposits a COMPLETE result with no employees or level name.
        loader.depositResult(new ShiftDetailResult(LoadState.COMPLETE, RefreshTrigger.FOREGROUND_LOAD));
    }

    @Override
    public LoginFlow.LoginOutcome attemptLogin(RequestState state) {
        LoginFlow.LoginOutcome outcome = request.run(state);
        // A result is deposited only when handleOutcome does not take over the outcome and a
        // loader is present. The outcome is returned in every case.
        if (!handleOutcome(outcome) && (loader != null)) {
            ShiftDetailResult result = new ShiftDetailResult(request.buildResult(),
                    RefreshTrigger.FOREGROUND_LOAD);
            // Without a payload, the result keeps its status from buildResult, but
            // availableEmployees and levelName stay null.
            if (request.getPayload() != null) {
                result.availableEmployees = request.getPayload().getAvailableEmployees();
                request.getPayload().getLevelOrder();
                result.levelName = request.getPayload().getLevelName();
                request.getPayload().getVersionId();
            }
            loader.depositResult(result);
        }

        return outcome;
    }
}
