/*
 * Shows the work history of one job application, loaded by a WorkHistoryFragment loader built from
 * the business unit id and application id that newInstance stores in the arguments.
 */
package com.calrirel.android.loaders;

import android.os.Bundle;

import com.calrirel.android.datamodel2.common.ListResult;
import com.calrirel.android.workhistory.WorkHistoryFragment;
import com.calrirel.android.workhistory.WorkHistoryItem;

public class JobApplicationFragment extends 
	ResultListFragment<WorkHistoryFragment, ListResult<WorkHistoryItem>, WorkHistoryItem> {

	public JobApplicationFragment() {
		loaderId = 156;
	}
	
	/**
	 * createParameters reads both keys back, so instances need arguments set this way.
	 */
	public static JobApplicationFragment newInstance(String buId, String appId) {
		JobApplicationFragment f = new JobApplicationFragment();
		Bundle b = new Bundle();
		b.putString("business_unit_id", buId);
		b.putString("job_application_id", appId);
		f.setArguments(b);
		return f;
	}
	
	@Override
	protected Bundle createParameters() {
		return WorkHistoryFragment.createArguments(
				getArguments().getString("business_unit_id"), 
				getArguments().getString("job_application_id"));
	}

	@Override
	protected WorkHistoryFragment createLoader(Bundle parameters) {
		return new WorkHistoryFragment(getActivity(), parameters);
	}

}
