/*
 * Loads the manager's milestone list into a ResultListFragment with a MilestoneListLoader, keyed
 * by the manager context's job id and the inherited forceReload flag.
 */
package com.calrirel.android.loaders;

import android.os.Bundle;

import com.calrirel.android.calendar.MilestoneList;
import com.calrirel.android.calendar.MilestoneListLoader;
import com.calrirel.android.calendar.MonthMarks;
import com.calrirel.android.session.UserContextManager;

/******************************************************************************************************************
 *
 * Loads the milestone list for the manager context
 *
 ******************************************************************************************************************/
public class ApprovalListFragment extends ResultListFragment<MilestoneListLoader, MilestoneList, MonthMarks>
{
    /******************************************************************************************************************
     *
     * Fragment - ctor / field finder / overrides
     *
     ******************************************************************************************************************/
    public ApprovalListFragment()
    {
        super();
		// Assigned in the constructor, so the id is set before any lifecycle callback runs.
		loaderId = 144;
    }// ctor

	@Override
	protected Bundle createParameters()
	{
		// Reads the manager context at call time, so each load uses whichever job id is current
		// then; forceReload is passed through unchanged.
		return MilestoneListLoader.createArguments(UserContextManager.getManagerContext().getJobId(),
		                                           forceReload);
	}// createParameters

	@Override
	protected MilestoneListLoader createLoader(Bundle args)
	{
		return new MilestoneListLoader(getActivity(), args);
	}// createLoader


}// ApprovalListFragment
