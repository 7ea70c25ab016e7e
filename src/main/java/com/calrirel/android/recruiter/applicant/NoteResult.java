/*
 * Result of adding a note. The long constructor also carries the request outcome (response status,
 * HTTP status and app status code); the short one takes only a phase and a trigger.
 */
package com.calrirel.android.recruiter.applicant;

import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.network.ResponseStatus;

public class NoteResult extends Result {

	public NoteResult(LoadState phase, RefreshTrigger trigger, ApplicantRecord record, 
			ResponseStatus requestResult, int httpStatus, int appStatusCode)
	{
		super(phase, trigger, requestResult, httpStatus, appStatusCode);
	}
	
	public NoteResult(LoadState phase, RefreshTrigger trigger) {
		super(phase, trigger);
	} 	
}
