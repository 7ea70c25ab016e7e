/*
 * Runs a single token request for the given path and returns its outcome unchanged. There is
 * nothing to cancel when an app update is required.
 */
package com.calrirel.android.login;

import com.calrirel.android.http.request.RequestState;
import com.calrirel.android.model.status.TokenRequest;

public class SimpleTask extends BaseLoginFlow {
    private final TokenRequest request;

    public SimpleTask(String path) {
        request = new TokenRequest(path);
    }

    @Override
    public void onAppUpdateRequired() {

    }

    @Override
    public LoginOutcome attemptLogin(RequestState caller) {
        return request.run(caller);
    }
}
