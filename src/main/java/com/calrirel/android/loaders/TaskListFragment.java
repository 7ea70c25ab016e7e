/*
 * Loads configuration counts with a ConfigCountLoader; its only argument is the inherited
 * forceReload flag, wrapped by RefreshableLoader.refreshBundle.
 */
package com.calrirel.android.loaders;

import android.os.Bundle;

import com.calrirel.android.loader.RefreshableLoader;
import com.calrirel.android.requisitioncounts.ConfigCountLoader;
import com.calrirel.android.datamodel2.common.Result;

/******************************************************************************************************************
 *
 * Loads the config counts
 *
 ******************************************************************************************************************/
public class TaskListFragment extends LoaderListFragment<ConfigCountLoader, Result>
{

    public TaskListFragment()
    {
        super();
        // Set in the constructor, so the id is ready before any lifecycle callback.
        loaderId = 307;
    }

    @Override
    protected Bundle createParameters()
    {
        return RefreshableLoader.refreshBundle(forceReload);
    }

    @Override
    protected ConfigCountLoader      createLoader(Bundle args)
    {
        return new ConfigCountLoader(getActivity(), args);
    }
}// TaskListFragment
