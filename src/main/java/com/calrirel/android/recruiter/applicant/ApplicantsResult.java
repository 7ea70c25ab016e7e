/*
 * A list result of applicant records that also keeps the time of the last successful update. It
 * can be built from a SyncStatus with or without applicants, or from a load phase, a trigger and
 * an applicant list.
 */
package com.calrirel.android.recruiter.applicant;

import java.util.Date;
import java.util.List;

import com.calrirel.android.datamodel2.common.ListResult;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.SyncStatus;

public class ApplicantsResult extends ListResult<ApplicantRecord> 
{
	public final Date lastUpdated;
	public ApplicantsResult (
			SyncStatus state,
			Date lastUpdated,
			List<ApplicantRecord> applicants)
	{
		super(state, applicants);
		this.lastUpdated = lastUpdated;
	}
	
	public ApplicantsResult(SyncStatus state, Date lastUpdated) {
		super(state);
		this.lastUpdated = lastUpdated;
	} 
	
	public ApplicantsResult(LoadState phase, Date lastUpdated, RefreshTrigger trigger, List<ApplicantRecord> applicants) {
		super(phase, trigger, applicants);
		this.lastUpdated = lastUpdated;
	} 
}
