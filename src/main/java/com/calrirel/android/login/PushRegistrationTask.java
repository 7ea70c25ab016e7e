/*
 * Registers the current Firebase token with the server, unless the task was built as a retry. For
 * a retry, or when no token is available, no registration task exists and attemptLogin returns
 * COMPLETE at once. unregisterPush only signals the supplied callback.
 */
package com.calrirel.android.login;

import com.google.firebase.iid.FirebaseInstanceId;
import com.calrirel.android.http.request.RequestState;
import com.calrirel.android.messaging.SignalHandler;
import com.calrirel.android.logging.TextUtils2;

public class PushRegistrationTask extends BaseLoginFlow {
    private final boolean isRetry;
    private final SignalHandler callback;
    private TokenRegistrationTask registrationTask;

    public PushRegistrationTask(boolean isRetry, SignalHandler callback) {
        this.isRetry = isRetry;
        this.callback = callback;

        if (!isRetry) {
            String token = FirebaseInstanceId.getInstance().getToken();

            // Null and empty tokens both leave registrationTask null.
            if (!TextUtils2.isNullOrEmpty(token)) {
                registrationTask = new TokenRegistrationTask(token);
            }
        }
    }

    @Override
    public void onAppUpdateRequired() {
        if (registrationTask != null) {
            registrationTask.onAppUpdateRequired();
        }
    }

    @Override
    public LoginOutcome attemptLogin(RequestState caller) {
        // Once the inner request has completed, later calls skip it and return COMPLETE.
        if (registrationTask != null && !registrationTask.isRegistered()) {
            return registrationTask.attemptLogin(null);
        }

        return LoginOutcome.COMPLETE;
    }

    @Override
    public boolean isOnline() {
        // A retry always reports false here, whatever the base class returns.
        return !isRetry && super.isOnline();
    }

    public void unregisterPush() {
        callback.send();
    }
}
