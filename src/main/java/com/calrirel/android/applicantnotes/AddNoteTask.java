/*
 * Runs an AddNoteRequest under the login flow and reports back to the ApplicantNoteTask that
 * created it. When the server answers OK, the returned note is also put at the front of the cached
 * job application's note list, under the repository lock, so local readers see it without a
 * refetch. A result is delivered only when handleOutcome returns false; in every case the outcome
 * is returned unchanged.
 */
package com.calrirel.android.applicantnotes;

import com.calrirel.android.http.request.RequestState;
import com.calrirel.android.login.BaseLoginFlow;
import com.calrirel.android.login.LoginFlow;
import com.calrirel.android.network.ResponseStatus;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.managerjobapplications.JobApplication;
import com.calrirel.android.datamodel2.managerjobapplications.ManagerJobApplicationRepository;
import com.calrirel.android.datamodel2.managerjobapplications.ManagerJobApplicationTable;

public class AddNoteTask extends BaseLoginFlow {
    private final AddNoteRequest request;
    private final ApplicantNoteTask callback;

    public AddNoteTask(String businessUnitId, String jobApplicationId, String note, boolean isPublic,
            ApplicantNoteTask callback) {
        this.request = new AddNoteRequest(businessUnitId, jobApplicationId, note, isPublic);
        this.callback = callback;
    }

    @Override
    public void onAppUpdateRequired() {
        callback.depositResult(new ApplicantNoteResult(LoadState.ERROR,
                RefreshTrigger.FOREGROUND_ACTION));
    }

    @Override
    public LoginFlow.LoginOutcome attemptLogin(RequestState state) {
        LoginOutcome outcome = request.run(state);
        if (!handleOutcome(outcome)) {
            ApplicantNote result = request.getResult();
            ResponseStatus requestResult = request.getRequestResult();

            if (requestResult == ResponseStatus.OK) {
                ManagerJobApplicationRepository repo = ManagerJobApplicationRepository.getInstance();
                // The lock is held for this task and released in finally, so an exception from the
                // table read or update cannot leave the repository locked.
                repo.lockFor(this);
                try {
                    JobApplication application = ManagerJobApplicationTable.INSTANCE.getById(result.key);
                    // The note is merged only into an application that is cached and fully loaded;
                    // a missing or partial entry is left alone.
                    if (application != null && application.status.phase == LoadState.COMPLETE) {
                        application.notes.add(0, result);
                        ManagerJobApplicationTable.INSTANCE.update(application);
                    }
                } finally {
                    repo.unlockFor(this);
                }
            }
            // Sent for every handled outcome, including non-OK statuses, so the receiver must
            // check requestResult and the HTTP and app codes itself.
            callback.depositResult(new ApplicantNoteResult(LoadState.COMPLETE, RefreshTrigger.FOREGROUND_ACTION,
                    result, requestResult,
                    request.getHttpStatus(), request.getAppStatusCode()));
        }
        return outcome;
    }
}
