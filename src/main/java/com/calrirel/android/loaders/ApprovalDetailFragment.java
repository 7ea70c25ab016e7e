/*
 * Loads milestone list items for the current manager context into a ResultListFragment. Its
 * arguments are built from the manager job id and the inherited forceReload flag, and a
 * HomeMilestoneLoader does the loading.
 */
package com.calrirel.android.loaders;

import android.os.Bundle;

import com.calrirel.android.calendar.HomeMilestoneLoader;
import com.calrirel.android.calendar.MilestoneListItem;
import com.calrirel.android.calendar.MilestoneListLoader;
import com.calrirel.android.calendar.MilestoneWindowResult;
import com.calrirel.android.session.UserContextManager;

/******************************************************************************************************************
 *
 * Loads milestones for the manager context
 *
 ******************************************************************************************************************/
public class ApprovalDetailFragment extends ResultListFragment<HomeMilestoneLoader, MilestoneWindowResult, MilestoneListItem>
{
    /******************************************************************************************************************
     *
     * Fragment - ctor / field finder / overrides
     *
     ******************************************************************************************************************/
    public ApprovalDetailFragment()
    {
        super();
		// Set in the constructor, so the id is in place before any lifecycle callback.
		loaderId = 148;
    }// ctor

	@Override
	protected Bundle createParameters()
	{
		// The manager context is read on each call, so the next load picks up a changed manager
		// context; forceReload is passed through unchanged.
		return MilestoneListLoader.createArguments(UserContextManager.getManagerContext().getJobId(),
		                                           forceReload);
	}// createParameters

	@Override
	protected HomeMilestoneLoader createLoader(Bundle args)
	{
		return new HomeMilestoneLoader(getActivity(), args);
	}// createLoader

}// ApprovalDetailFragment
