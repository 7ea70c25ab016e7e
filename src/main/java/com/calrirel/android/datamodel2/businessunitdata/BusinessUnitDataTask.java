/*
 * Runs the business unit request inside the login flow and hands the parsed data to the loader
 * that submitted it.
 */
package com.calrirel.android.datamodel2.businessunitdata;

import com.calrirel.android.login.BaseLoginFlow;
import com.calrirel.android.login.LoginFlow;
import com.calrirel.android.http.request.RequestState;

public class BusinessUnitDataTask extends BaseLoginFlow
{
    private final BusinessUnitDataRequest request;
    private final BusinessUnitDataLoader loader;

    public BusinessUnitDataTask(
            final String businessUnitId,
            final boolean skipAvailabilities,
            final boolean skipJobs,
            final BusinessUnitDataLoader loader)
    {
        request = new BusinessUnitDataRequest(businessUnitId, skipAvailabilities, skipJobs);
        this.loader = loader;
    }

    @Override
    public LoginFlow.LoginOutcome attemptLogin(final RequestState requestState)
    {
        LoginFlow.LoginOutcome loginOutcome = request.run(requestState);
        // If handleOutcome deals with the outcome, the loader is not told here and the outcome is
        // returned unchanged.
        if (handleOutcome(loginOutcome))
            return loginOutcome;

        loader.onDataLoaded(request.buildResult(), request.getPayload());

        return loginOutcome;
    }

    @Override
    public void onAppUpdateRequired()
    {
        // When an app update is required, the loader gets an error response instead of data.
        loader.onErrorResponse();
    }
}
