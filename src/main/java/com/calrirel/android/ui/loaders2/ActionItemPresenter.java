/*
 * Plugs ActionItemLoader into BaseLoaderController. load turns an entity id into single-entity
 * arguments, and onCreateLoader builds the loader through createLoader. On later calls the
 * loader's entity id decides between a restart and reuse of the same loader.
 */
package com.calrirel.android.ui.loaders2;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.calrirel.android.actionitems.ActionItemLoadState;
import com.calrirel.android.actionitems.ActionItemLoader;
import com.calrirel.android.datamodel2.common.SingleEntityLoader;
import com.calrirel.android.ui.callbacks.ListEditListener;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

public class ActionItemPresenter extends BaseLoaderController<ActionItemLoadState>
        implements LoaderManager.LoaderCallbacks<ActionItemLoadState>
{
    public ActionItemPresenter(Fragment fragment, int loaderId, ListEditListener<ActionItemLoadState> listener)
    {
        super(fragment, loaderId, listener);
    }

    @Override
    protected Loader<ActionItemLoadState> createLoader(Bundle args )
    {
        return new ActionItemLoader(fragment.getActivity(), args);
    }

    @Override
    protected Bundle createArgs(String entityId, boolean forceRefresh)
    {
        // Only the entity id goes into the bundle. BaseLoaderController.load always passes false
        // for forceRefresh.
        return SingleEntityLoader.createArgs(entityId);
    }

    @Override
    protected String getCacheKey()
    {
        // load reads this only after it has seen that a loader exists. A case-insensitive match
        // with the requested id restarts the loader when needsReload is set.
        return((ActionItemLoader) getLoader()).getEntityId();
    }

    /**
     * On load's reuse path this pushes the new arguments into the existing loader, before
     * forceLoad is called on it.
     */
    @Override
    protected void restoreState(Bundle args)
    {
        ((ActionItemLoader)getLoader()).restoreArgs(args);
    }
}
