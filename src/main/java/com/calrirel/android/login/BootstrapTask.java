/*
 * Clears cookies, runs a plain login request and returns its outcome unchanged. There is nothing
 * to cancel when an app update is required, and it always reports itself as logged in.
 */
package com.calrirel.android.login;

import com.calrirel.android.PmApplication;
import com.calrirel.android.http.request.RequestState;
import com.calrirel.android.model.status.LoginRequest;

public class BootstrapTask extends BaseLoginFlow {
    private final LoginRequest delegate = new LoginRequest();

    @Override
    public LoginOutcome attemptLogin(RequestState caller) {
        PmApplication.clearCookies();
        return delegate.run(caller);
    }

    @Override
    public void onAppUpdateRequired() {

    }

    @Override
    public boolean isLoggedIn() {
        return true;
    }
}
