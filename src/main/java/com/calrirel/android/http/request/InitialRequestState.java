/*
 * A RequestState preset to a finished request with no connectivity, HTTP 408 and all flags
 * cleared, which reset restores. Passed to HttpRequest.run, it yields NO_CONNECTIVITY without
 * sending anything.
 */
package com.calrirel.android.http.request;

import com.calrirel.android.network.ResponseStatus;

public class InitialRequestState extends RequestState
{
    public InitialRequestState()
    {
        reset();
    }

    public void reset()
    {
        updateRequired = false;
        wifiLoginRequired = false;
        httpStatus = 408;
        appStatusCode = 0;
        cancelled = false;
        state = ExecutionPhase.COMPLETED;
        result = ResponseStatus.NO_CONNECTIVITY;
    }
}
