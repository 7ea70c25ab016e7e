/*
 * Holds a request's outcome: phase, HTTP and app status codes, result and flags. HttpRequest
 * updates these during execution, and copyFrom copies every field so a stored state can be
 * replayed through HttpRequest.run.
 */
package com.calrirel.android.http.request;

import com.calrirel.android.network.ResponseStatus;

public class RequestState
{
    protected enum ExecutionPhase
    {
        PENDING, EXECUTING, COMPLETED
    }

    /**
     * Starts as PENDING so a new request can be sent. The other fields default to 0, false and
     * null.
     */
    protected ExecutionPhase state = ExecutionPhase.PENDING;
    protected int httpStatus;
    protected int appStatusCode;
    protected boolean cancelled;
    protected ResponseStatus result;
    public boolean updateRequired;
    public boolean wifiLoginRequired;

    public RequestState()
    {
    }

    public void copyFrom( RequestState original )
    {
        this.state = original.state;
        this.result = original.result;
        this.httpStatus = original.httpStatus;
        this.appStatusCode = original.appStatusCode;
        this.cancelled = original.cancelled;
        this.updateRequired = original.updateRequired;
        this.wifiLoginRequired = original.wifiLoginRequired;
    }
}
