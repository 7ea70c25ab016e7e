/*
 * Logs in with a name and password, runs a foreground feed sync, and then reports a single result
 * code through the error reporter. attemptLogin first clears cookies and runs the credential
 * request. Auto-login, Wi-Fi, update-required outcomes and any non-OK status end the run early. If
 * the last user differs, user data is wiped before FeedSyncTask runs. The credentials and
 * federation cookies are saved only when that sync's status is OK.
 */
package com.calrirel.android.login;

import com.calrirel.android.PmApplication;
import com.calrirel.android.status.ResponseCallback.ResultCode;
import com.calrirel.android.http.request.RequestState;
import com.calrirel.android.messaging.ResultCallbackHandler;
import com.calrirel.android.network.ResponseStatus;
import com.calrirel.android.model.status.CredentialRequest;
import com.calrirel.android.logging.PmPreferences;

public class AccountSyncTask extends BaseLoginFlow {
    private final String accountName;
    private final String accountToken;
    /**
     * Built once from the same name and password, so repeated attemptLogin calls reuse this
     * request object.
     */
    private final CredentialRequest loginRequest;
    /**
     * Built with the no-argument constructor, so this sync runs with the FOREGROUND_LOAD trigger.
     */
    private final FeedSyncTask sync;
    private final ResultCallbackHandler errorReporter;

    public AccountSyncTask(String name, String password, ResultCallbackHandler errorReporter) {
        accountName = name;
        accountToken = password;

        loginRequest = new CredentialRequest(name, password);
        sync = new FeedSyncTask();
        this.errorReporter = errorReporter;
    }

    @Override
    public void onAppUpdateRequired() {
        // Forwards to the feed sync first so its child tasks cancel their refreshes, then reports
        // the update code with an empty message.
        sync.onAppUpdateRequired();
        errorReporter.sendValue(ResultCode.APP_UPDATE_REQUIRED, "");
    }

    @Override
    public LoginOutcome attemptLogin(RequestState caller) {
        PmApplication.clearCookies();

        LoginOutcome outcome = loginRequest.run(caller);

        if (outcome == LoginOutcome.AUTO_LOGIN) {
            return LoginOutcome.AUTO_LOGIN;
        } else if (outcome == LoginOutcome.WIFI_LOGIN_REQUIRED) {
            return LoginOutcome.WIFI_LOGIN_REQUIRED;
        } else if (outcome == LoginOutcome.APP_UPDATE_REQUIRED) {
            errorReporter.sendValue(ResultCode.APP_UPDATE_REQUIRED, "");
            return LoginOutcome.APP_UPDATE_REQUIRED;
        } else if (loginRequest.getStatus() != ResultCode.OK) {
            errorReporter.sendValue(loginRequest.getStatus(), loginRequest.getMessage());
            return outcome;
        }

        String lastUser = PmPreferences.getLastLoggedInUser();

        // The names are compared case-insensitively, so "Ann" and "ann" count as the same account.
        // A null last user clears nothing.
        if (lastUser != null && !lastUser.equalsIgnoreCase(accountName)) {
            // The user just logged in as a different user.
            PmApplication.clearUserData();
        }

        // Passes null as the caller, as FeedSyncTask does for its own child syncs.
        outcome = sync.attemptLogin(null);

        if (handleOutcome(outcome)) {
            return outcome;
        }

        if (sync.getForegroundStatus() == ResponseStatus.OK) {
            PmPreferences.saveCredentials(accountName, accountToken);
            PmApplication.saveFedAuthCookies();
        }

        // HTTP_ERROR and EXCEPTION both map to UNKNOWN. Only NO_CONNECTIVITY changes the returned
        // outcome. A status not listed here sends nothing and still returns COMPLETE.
        switch (sync.getForegroundStatus()) {
            case OK:
                errorReporter.sendValue(ResultCode.OK, "");
                break;
            case HTTP_ERROR:
                errorReporter.sendValue(ResultCode.UNKNOWN, "");
                break;
            case EXCEPTION:
                errorReporter.sendValue(ResultCode.UNKNOWN, "");
                break;
            case NO_CONNECTIVITY:
                errorReporter.sendValue(ResultCode.NOT_CONNECTED, "");
                return LoginOutcome.NO_CONNECTIVITY;
        }

        return LoginOutcome.COMPLETE;
    }

    @Override
    public boolean isOnline() {
        return false;
    }

    @Override
    public boolean isLoggedIn() {
        return true;
    }
}
