/*
 * Supplies the callback that builds a UserPendingRequisitionCountLoader producing LoadResult
 * values, with the fragment and edit listener handed to BaseLoaderCallbacks.
 */
package com.calrirel.android.ui.loaders.listing;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.calrirel.android.fragmentloaders.single.BaseLoaderCallbacks;
import com.calrirel.android.loader.LoadResult;
import com.calrirel.android.requisitioncounts.UserPendingRequisitionCountLoader;
import com.calrirel.android.ui.callbacks.ListEditListener;

import androidx.loader.content.Loader;

public class MyPendingRequisitionsLoader extends BaseLoaderCallbacks<UserPendingRequisitionCountLoader, LoadResult>
{
    public MyPendingRequisitionsLoader(final Fragment fragment, ListEditListener<LoadResult> editListener)
    {
        super(fragment, editListener);
        // This is the lowest of the six listing ids, 301 to 306, and none of them repeats, so each
        // loader has its own slot.
        loaderId = 301;
    }

    @Override
    public Loader<LoadResult> onCreateLoader(int id, Bundle args)
    {
        if (id == loaderId)
        {
            // The loader is kept in the inherited field and also returned.
            loader = new UserPendingRequisitionCountLoader(fragment.getActivity(), args);
            return loader;
        }
        // Any other id gets null.
        return null;
    }
}
