/*
 * Supplies the LoaderManager callback that builds a GlobalAgingRequisitionCountLoader producing
 * LoadResult values. The fragment and edit listener are handed to BaseLoaderCallbacks.
 */
package com.calrirel.android.ui.loaders.listing;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.calrirel.android.fragmentloaders.single.BaseLoaderCallbacks;
import com.calrirel.android.loader.LoadResult;
import com.calrirel.android.requisitioncounts.GlobalAgingRequisitionCountLoader;
import com.calrirel.android.ui.callbacks.ListEditListener;

import androidx.loader.content.Loader;

public class AllAgingRequisitionsLoader extends BaseLoaderCallbacks<GlobalAgingRequisitionCountLoader, LoadResult>
{
    public AllAgingRequisitionsLoader(Fragment fragment, ListEditListener<LoadResult> editListener)
    {
        super(fragment, editListener);
        // This fixed id differs from the 301 to 305 used by the sibling listing classes, so each
        // of them keeps its own LoaderManager slot.
        loaderId = 306;
    }

    @Override
    public Loader<LoadResult> onCreateLoader(int id, Bundle args)
    {
        if (id == loaderId)
        {
            // The new loader is stored in the inherited field and also returned.
            loader = new GlobalAgingRequisitionCountLoader(fragment.getActivity(), args);
            return loader;
        }
        // Any other id is not this callback's loader, so null is returned.
        return null;
    }
}
