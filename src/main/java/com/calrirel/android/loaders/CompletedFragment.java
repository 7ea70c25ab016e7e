/*
 * Loads the action item list, either pending or completed, depending on a boolean stored in the
 * fragment arguments. newInstance stores the flag and sets the loader id from it, and onCreate
 * sets the id again from the arguments. createParameters passes the same flag to the
 * ActionItemListLoader.
 */
package com.calrirel.android.loaders;

import android.os.Bundle;

import com.calrirel.android.actionitems.ActionItem;
import com.calrirel.android.actionitems.ActionItemListLoader;
import com.calrirel.android.datamodel2.common.ListResult;

/******************************************************************************************************************
 *
 * Loads pending or completed action items; each state uses its own loader id.
 *
 ******************************************************************************************************************/
public class CompletedFragment extends LoaderListFragment<ActionItemListLoader, ListResult<ActionItem>>
{
    /******************************************************************************************************************
     *
     * Fragment - ctors / field finders / overrides
     *
     ******************************************************************************************************************/
    public static CompletedFragment newInstance(boolean showCompleted)
    {
        CompletedFragment frag = new CompletedFragment();

        Bundle args = new Bundle();
        args.putBoolean("completed", showCompleted);

        frag.setArguments(args);
        // Sets the id right away, so it is already correct before onCreate runs.
        frag.setCompleted(showCompleted);

        return frag;
    }// newInstance

	@Override
	protected Bundle createParameters()
	{
        return ActionItemListLoader.createArguments(forceReload,
                                                    false,
                                                    getArguments().getBoolean("completed"));
	}

	@Override
	protected ActionItemListLoader createLoader(Bundle args)
	{
		return new ActionItemListLoader(getActivity(), args);
	}

    public void setCompleted(boolean completed)
    {
        // true maps to 501 and false to 500, so the pending and completed lists use separate
        // loader ids.
        loaderId = completed ?
                   501 :
                   500;
    }

	@Override
    public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        // Recomputed from the arguments because a fragment the framework rebuilds through its
        // no-argument constructor gets its arguments back, but not the id that newInstance set.
        setCompleted(getArguments().getBoolean("completed"));
	}// onCreate
}// CompletedFragment
