/*
 * Shows the notes on one job application, loaded by ApplicantNotesLoader from the business unit id
 * and application id that newInstance stores in the arguments.
 */
package com.calrirel.android.loaders;

import android.os.Bundle;

import com.calrirel.android.datamodel2.common.ListResult;
import com.calrirel.android.applicantnotes.ApplicantNote;
import com.calrirel.android.applicantnotes.ApplicantNotesLoader;

public class JobApplicationNotesFragment extends 
	ResultListFragment<ApplicantNotesLoader, ListResult<ApplicantNote>, ApplicantNote> {

	public JobApplicationNotesFragment() {
		loaderId = 154;
	}
	
	/**
	 * Both arguments are read back by createParameters on each load, so instances need to be made
	 * here.
	 */
	public static JobApplicationNotesFragment newInstance(String buId, String appId) {
		JobApplicationNotesFragment f = new JobApplicationNotesFragment();
		Bundle b = new Bundle();
		b.putString("business_unit_id", buId);
		b.putString("job_application_id", appId);
		f.setArguments(b);
		return f;
	}
	
	@Override
	protected Bundle createParameters() {
		return ApplicantNotesLoader.createArguments(
				getArguments().getString("business_unit_id"), 
				getArguments().getString("job_application_id"));
	}

	@Override
	protected ApplicantNotesLoader createLoader(Bundle parameters) {
		return new ApplicantNotesLoader(getActivity(), parameters);
	}

}
