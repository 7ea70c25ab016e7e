/*
 * Runs the time off submission inside the login flow and hands the outcome to the
 * TimeOffRequestLoader. When the reply holds a stored request, it is written into
 * TimeOffRepository and its selector ID becomes the result's note. When the reply holds time off
 * rules, they are passed to MeRepository.
 */
package com.calrirel.android.actions;

import com.calrirel.android.http.request.RequestState;
import com.calrirel.android.login.BaseLoginFlow;
import com.calrirel.android.login.LoginFlow;
import com.calrirel.android.business.MeRepository;
import com.calrirel.android.datamodel2.common.LoadReason;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.RefreshResult;
import com.calrirel.android.datamodel2.common.RefreshTrigger;

import java.util.Date;

/** Makes the time off submit request and deposits the parsed result
 * into the loader. */
public class TimeOffSubmitTask extends BaseLoginFlow {

    private final TimeOffSubmitRequest request;
    private final TimeOffRequestLoader loader;

    public TimeOffSubmitTask(
            String businessUnitId, Date startDate, Date endDate,
            String note, TimeOffRequestLoader loader) {
        this.request = new TimeOffSubmitRequest(businessUnitId, startDate, endDate, note);
        this.loader = loader;
    }

    /**
     * Deposits ERROR with no note: the request was not sent, and the loader does not stay in progress.
     */
    @Override
    public void onAppUpdateRequired() {
        LoadState state = LoadState.ERROR;
        loader.depositResult(new TimeOffRequestResult(
                state, new RefreshResult(state), RefreshTrigger.FOREGROUND_ACTION, null));
    }

    @Override
    public LoginFlow.LoginOutcome attemptLogin(RequestState state) {
        LoginFlow.LoginOutcome outcome = request.run(state);
        // Work continues only when handleOutcome returns false; otherwise nothing is deposited
        // here and the outcome is returned as it is.
        if (!handleOutcome(outcome)) {
            String note = null;
            if (request.getResult() != null) {
                if (request.getResult().timeOff != null) {
                    RefreshResult result = request.buildResult();
                    TimeOffRepository.getInstance().replaceEntity(result,
                            request.getResult().timeOff, LoadReason.FOREGROUND_ACTION);
                    // The repository is updated before the result is deposited, so a screen that
                    // reacts to the result can already read the new record.
                    note = request.getResult().timeOff.getSelectorId();
                } else if (request.getResult().timeOffRule != null) {
                    MeRepository.getInstance().updateTimeOffRule(request.getResult().timeOffRule);
                }
            }
            
            // COMPLETE is deposited even for an error response; the response status, HTTP status
            // and app code let the caller tell success from failure.
            loader.depositResult(new TimeOffRequestResult(LoadState.COMPLETE,
                    RefreshTrigger.FOREGROUND_ACTION,
                    request.getRequestResult(),
                    request.getHttpStatus(),
                    request.getAppStatusCode(),
                    note));
        }
    
        return outcome;
    }
}
