/*
 * Login-flow step that downloads the employee contact list and hands it to the repository.
 * attemptLogin runs the request. On a blocking outcome it returns without storing anything;
 * otherwise it posts the replace to the background queue and returns without waiting for it.
 */
package com.calrirel.android.model.employeecontact;

import android.util.Log;

import com.calrirel.android.api.BackgroundQueue;
import com.calrirel.android.datamodel2.common.LoadReason;
import com.calrirel.android.http.request.RequestState;
import com.calrirel.android.login.BaseLoginFlow;
import com.calrirel.android.login.LoginFlow;
import com.calrirel.android.logging.Log2;

public class ContactSyncTask extends BaseLoginFlow {
    private final ContactListParser contactParser = new ContactListParser();
    private final LoadReason loadType;

    public ContactSyncTask(LoadReason loadType) {
        this.loadType = loadType;
    }

    @Override
    public void onAppUpdateRequired() {
        // When an app update is required, the repository's pending refresh is cancelled instead of
        // storing data.
        EmployeeContactRepository.getInstance().cancelRefresh();
    }

    @Override
    public LoginFlow.LoginOutcome attemptLogin(RequestState status) {
        LoginFlow.LoginOutcome outcome = contactParser.run(status);
        if (outcome.isBlocking()) {
            return outcome;
        }

        // The parser's result and payload are read later on the background thread, so the database
        // write stays off the caller's thread.
        BackgroundQueue.backgroundQueue.post(
                new Runnable() {
                    public void run() {
                        if (Log2.isLevelEnabled(Log.VERBOSE)) {
                            Log2.logLong("BKGND: EmployeeContactRepository replaceAllEntities");
                        }
                        EmployeeContactRepository.getInstance().replaceAllEntities(
                                contactParser.buildResult(),
                                contactParser.getPayload(), loadType);
                    }
                });
        return outcome;
    }
}
