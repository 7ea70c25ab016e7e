/*
 * Creates a GlobalPendingRequisitionCountLoader, whose results are LoadResult values, when the
 * LoaderManager asks for this class's id.
 */
package com.calrirel.android.ui.loaders.listing;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.calrirel.android.fragmentloaders.single.BaseLoaderCallbacks;
import com.calrirel.android.loader.LoadResult;
import com.calrirel.android.requisitioncounts.GlobalPendingRequisitionCountLoader;
import com.calrirel.android.ui.callbacks.ListEditListener;

import androidx.loader.content.Loader;

/**
 * Global loader for pending requisition counts.
 */
public class AllPendingRequisitionsLoader extends BaseLoaderCallbacks<GlobalPendingRequisitionCountLoader, LoadResult>
{
    public AllPendingRequisitionsLoader(Fragment fragment, ListEditListener<LoadResult> editListener)
    {
        super(fragment, editListener);
        // This id is unique among the six listing loaders, which use 301 to 306, so each keeps its
        // own LoaderManager slot.
        loaderId = 304;
    }

    @Override
    public Loader<LoadResult> onCreateLoader(int id, Bundle args)
    {
        if (id == loaderId)
        {
            // The loader is stored in the inherited field and also returned.
            loader = new GlobalPendingRequisitionCountLoader(fragment.getActivity(), args);
            return loader;
        }
        // Ids other than this one return null.
        return null;
    }
}
