/*
 * Runs a ManagerJobApplicationDetailLoader under BaseLoaderController and loads details for the
 * application id given to load. On later loads that id is matched against the loader's entity id
 * to choose between a restart and reuse.
 */
package com.calrirel.android.ui.loaders2;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.calrirel.android.datamodel2.common.SingleEntityLoader;
import com.calrirel.android.datamodel2.managerjobapplications.ManagerJobApplicationDetailLoader;
import com.calrirel.android.datamodel2.managerjobapplications.ManagerJobApplicationDetailResult;
import com.calrirel.android.ui.callbacks.ListEditListener;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

/**
 * Responsible for getting the selected job application's details.
 */

public class ManagerJobApplicationPresenter extends BaseLoaderController<ManagerJobApplicationDetailResult>
        implements LoaderManager.LoaderCallbacks<ManagerJobApplicationDetailResult>
{
    /**
     * appId is passed on as the LoaderManager loader id; the application id itself arrives later
     * through load.
     */
    public ManagerJobApplicationPresenter(Fragment fragment, int appId, ListEditListener<ManagerJobApplicationDetailResult> listener)
    {
        super(fragment, appId, listener);
    }

    @Override
    protected Loader<ManagerJobApplicationDetailResult> createLoader(Bundle args)
    {
        return new ManagerJobApplicationDetailLoader(fragment.getActivity(), args);
    }

    @Override
    protected Bundle createArgs(String applicationId, boolean forceRefresh)
    {
        // The application id is the only argument, and forceRefresh has no effect on the bundle.
        return SingleEntityLoader.createArgs(applicationId);
    }

    @Override
    protected String getCacheKey()
    {
        // load matches this case-insensitively with the requested application id.
        return ((ManagerJobApplicationDetailLoader) getLoader()).getEntityId();
    }

    /**
     * Updates the current loader's arguments so that forceLoad fetches the newly requested
     * application.
     */
    @Override
    protected void restoreState(Bundle args)
    {
        ((ManagerJobApplicationDetailLoader) getLoader()).restoreArgs(args);
    }
}
