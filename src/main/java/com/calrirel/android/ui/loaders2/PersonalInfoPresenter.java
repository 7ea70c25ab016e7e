/*
 * Connects a PinLoader to BaseLoaderController. Arguments are built from a lookup string, and the
 * loader's argument id is the key load compares when it reloads.
 */
package com.calrirel.android.ui.loaders2;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.calrirel.android.pin.PinLoader;
import com.calrirel.android.pin.PinResult;
import com.calrirel.android.ui.callbacks.ListEditListener;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

public class PersonalInfoPresenter extends BaseLoaderController<PinResult>
        implements LoaderManager.LoaderCallbacks<PinResult>
{
    public PersonalInfoPresenter(Fragment fragment, int loaderId, ListEditListener<PinResult> listener)
    {
        super(fragment, loaderId, listener);
    }

    @Override
    protected Loader<PinResult> createLoader(Bundle args)
    {
        return new PinLoader(fragment.getActivity(), args);
    }

    @Override
    protected Bundle createArgs(String lookupString, boolean forceRefresh)
    {
        // Only the lookup string goes in; forceRefresh does not affect the bundle.
        return PinLoader.createArguments(lookupString);
    }

    @Override
    protected String getCacheKey()
    {
        // A case-insensitive match with the next lookup string makes load restart the loader when
        // needsReload is set.
        return ((PinLoader) getLoader()).getArgumentId();
    }

    /**
     * Used when load reuses the loader: the new arguments are applied before forceLoad.
     */
    @Override
    protected void restoreState(Bundle args)
    {
        ((PinLoader) getLoader()).restoreState(args);
    }
}
