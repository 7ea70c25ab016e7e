/*
 * Loads an employee's contact details through BaseLoaderController with EmployeeListLoader2. The
 * loader is keyed by the single id passed to load, and on later calls load matches that id against
 * the loader's entity id.
 */
package com.calrirel.android.ui.loaders2;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.calrirel.android.datamodel2.common.SingleEntityLoader;
import com.calrirel.android.employee.EmployeeListLoader2;
import com.calrirel.android.employee.EmployeeListResult2;
import com.calrirel.android.ui.callbacks.ListEditListener;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

public class ContactDetailsPresenter extends BaseLoaderController<EmployeeListResult2>
        implements LoaderManager.LoaderCallbacks<EmployeeListResult2>
{
    public ContactDetailsPresenter(Fragment fragment, int loaderId, ListEditListener<EmployeeListResult2> listener)
    {
        super(fragment, loaderId, listener);
    }

    @Override
    protected Loader<EmployeeListResult2> createLoader(Bundle args)
    {
        return new EmployeeListLoader2(fragment.getActivity(), args);
    }

    @Override
    protected Bundle createArgs(String kvcId, boolean forceRefresh)
    {
        // The id becomes the only argument, and forceRefresh does not alter the bundle.
        return SingleEntityLoader.createArgs(kvcId);
    }

    @Override
    protected String getCacheKey()
    {
        // load matches this entity id case-insensitively against the requested id, and a match
        // with needsReload set restarts the loader.
        return ((EmployeeListLoader2) getLoader()).getEntityId();
    }

    /**
     * Updates the existing loader's arguments before load calls forceLoad on it.
     */
    @Override
    protected void restoreState(Bundle args)
    {
        ((EmployeeListLoader2) getLoader()).restoreArgs(args);
    }
}
