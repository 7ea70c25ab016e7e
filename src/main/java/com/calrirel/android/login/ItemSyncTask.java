/*
 * Runs one request and passes its result to replaceItem. If a finished SyncHandle already holds a
 * result, that result is stored instead and the request is not run. isStoppedByFailure and
 * createStatus read the same request, so they report a failure or a result only once it has
 * completed.
 */
package com.calrirel.android.login;

import com.calrirel.android.http.request.HttpRequest;
import com.calrirel.android.http.request.RequestState;
import com.calrirel.android.network.ResponseStatus;
import com.calrirel.android.datamodel2.common.RefreshResult;

/**
 * Generalized task for requesting, storing and monitoring a single entity.
 * @param <R> The type of request.
 */
public abstract class ItemSyncTask<R extends HttpRequest> extends LoginStateHolder {
    protected final R request;

    protected ItemSyncTask(R request) {
        this.request = request;
    }

    @Override
    public LoginOutcome attemptLogin(RequestState caller) {
        SyncHandle handle = delegate.get();

        // A finished handle's result is stored and its status mapped. NO_CONNECTIVITY is returned,
        // and anything else counts as COMPLETE.
        if (handle != null && handle.isDone()) {
            replaceItem(handle.getResponse());

            if (handle.getResponse().status == ResponseStatus.NO_CONNECTIVITY) {
                return LoginOutcome.NO_CONNECTIVITY;
            } else {
                return LoginOutcome.COMPLETE;
            }
        }

        // A non-null fallback outcome for which handleOutcome returns true ends the call before
        // the request runs.
        LoginOutcome outcome = getFallbackOutcome();

        if (outcome != null && handleOutcome(outcome)) {
            return outcome;
        }

        outcome = request.run(caller);

        if (handleOutcome(outcome)) {
            return outcome;
        }

        // The result is stored whatever its status, failures included.
        replaceItem(request.buildResult());

        return outcome;
    }

    protected abstract void replaceItem(RefreshResult response);

    @Override
    protected boolean isStoppedByFailure() {
        // Break if we can't contact the server,
        // or if we're not authorized.

        if (request.isCompleted()) {
            ResponseStatus status = request.buildResult().status;
            return status == ResponseStatus.NO_CONNECTIVITY || request.getHttpStatus() == 403;
        } else {
            return false;
        }
    }

    @Override
    protected RefreshResult createStatus() {
        // Returns null while the request has not completed.
        return request.isCompleted() ? request.buildResult() : null;
    }
}
