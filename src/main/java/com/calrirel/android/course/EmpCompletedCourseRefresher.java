/*
 * Runs an EmpCompletedCourseLoader for one course inside the login flow. If handleOutcome returns
 * false for the outcome, it posts a task to the background queue that replaces
 * CompletedCourseRepository's entities with the loaded items. attemptLogin returns the outcome
 * before that task runs. When an app update is required, the repository's refresh is cancelled
 * instead.
 */
package com.calrirel.android.course;

import android.util.Log;

import com.calrirel.android.api.BackgroundQueue;
import com.calrirel.android.http.request.RequestState;
import com.calrirel.android.login.BaseLoginFlow;
import com.calrirel.android.login.LoginFlow.LoginOutcome;
import com.calrirel.android.datamodel2.common.LoadReason;
import com.calrirel.android.logging.Log2;

public class EmpCompletedCourseRefresher extends BaseLoginFlow {

    private final EmpCompletedCourseLoader loader;
    private final LoadReason reason;

    public EmpCompletedCourseRefresher(String courseId, LoadReason reason) {
        this.loader = new EmpCompletedCourseLoader(courseId);
        this.reason = reason;
    }

    @Override
    public void onAppUpdateRequired() {
        CompletedCourseRepository.getInstance().cancelRefresh();
    }

    @Override
    public LoginOutcome attemptLogin(RequestState state) {
        LoginOutcome outcome = loader.run(state);
        if(handleOutcome(outcome)){
            return outcome;
        }
        // The queued task reads loader later, so the loader's result and items must stay unchanged
        // until it runs.
        BackgroundQueue.backgroundQueue.post(new Runnable() {
            @Override
            public void run() {
                if (Log2.isLevelEnabled(Log.VERBOSE)) Log2.logLong("BKGND: EmpCompletedCourseRepository replaceAllEntities");
                CompletedCourseRepository.getInstance().replaceAllEntities(loader.buildResult(), loader.getItems(), reason);
            }
        });
        return outcome;
    }
}
