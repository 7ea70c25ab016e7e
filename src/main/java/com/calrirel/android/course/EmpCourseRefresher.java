/*
 * Runs an EmpCourseLoader inside the login flow. When handleOutcome returns false, it queues a
 * background task that calls EmpCourseRepository.replaceEntities with fullSync false, so the
 * new-or-updated course notification can still be raised. The outcome is returned without waiting
 * for that task. An app-update-required signal cancels the repository refresh.
 */
package com.calrirel.android.course;

import android.util.Log;

import com.calrirel.android.api.BackgroundQueue;
import com.calrirel.android.http.request.RequestState;
import com.calrirel.android.login.BaseLoginFlow;
import com.calrirel.android.login.LoginFlow.LoginOutcome;
import com.calrirel.android.datamodel2.common.LoadReason;
import com.calrirel.android.logging.Log2;

public class EmpCourseRefresher extends BaseLoginFlow {

	private final EmpCourseLoader loader;
	private final LoadReason reason;
	
	public EmpCourseRefresher(LoadReason reason) {
		this.loader = new EmpCourseLoader();
		this.reason = reason;
	}

	@Override
	public void onAppUpdateRequired() {		
		EmpCourseRepository.getInstance().cancelRefresh();
	}

	@Override
	public LoginOutcome attemptLogin(RequestState state) {
		
		LoginOutcome outcome = loader.run(state);
		if (handleOutcome(outcome)) {
			return outcome;
		}
		
		BackgroundQueue.backgroundQueue.post(new Runnable() {
			@Override
			public void run() {
				if (Log2.isLevelEnabled(Log.VERBOSE)) Log2.logLong("BKGND: EmpCourseRepository replaceAllEntities");
				EmpCourseRepository.getInstance().replaceEntities(loader.buildResult(), loader.getItems(), reason, false);
			}
		});
		
		return outcome;
	}

}
