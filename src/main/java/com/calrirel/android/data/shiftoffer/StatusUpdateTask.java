/*
 * Login flow that runs a StatusUpdateRequest, replaces the stored offer in ShiftOfferRepository
 * with the returned one, and deposits a completed result into the waiting StatusUpdateLoader. When
 * an app update is required it deposits an error result instead.
 */
package com.calrirel.android.data.shiftoffer;

import com.calrirel.android.login.BaseLoginFlow;
import com.calrirel.android.login.LoginFlow.LoginOutcome;
import com.calrirel.android.http.request.RequestState;
import com.calrirel.android.model.status.ShiftOfferResponseStatus;
import com.calrirel.android.datamodel2.common.LoadReason;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.Result;

public class StatusUpdateTask extends BaseLoginFlow {
    private final StatusUpdateRequest request;
    private final StatusUpdateLoader loader;

    public StatusUpdateTask(String shiftKey, ShiftOfferResponseStatus status, String notes, StatusUpdateLoader loader) {
        this.request = new StatusUpdateRequest(shiftKey, status, notes);
        this.loader = loader;
    }

    @Override
    public void onAppUpdateRequired() {
        loader.depositResult(new Result(LoadState.ERROR, RefreshTrigger.FOREGROUND_ACTION));
    }

    @Override
    public LoginOutcome attemptLogin(RequestState state) {
        LoginOutcome loginOutcome = request.run(state);
        // When handleOutcome returns true, the method ends here with nothing stored or deposited.
        if (handleOutcome(loginOutcome)) return loginOutcome;

        // buildResult is called both for the repository write and for the deposited result, and
        // the COMPLETE result is deposited even when getResult is null.
        if (request.getResult() != null)
            ShiftOfferRepository.getInstance().replaceEntity(request.buildResult(), request.getResult(), LoadReason.FOREGROUND_ACTION);

        loader.depositResult(new Result(LoadState.COMPLETE, request.buildResult(), RefreshTrigger.FOREGROUND_ACTION));
        return loginOutcome;
    }
}
