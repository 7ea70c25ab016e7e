/*
 * Builds a GlobalRecentRequisitionCountLoader yielding CountedResult values when the LoaderManager
 * asks for this class's id.
 */
package com.calrirel.android.ui.loaders.listing;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.calrirel.android.fragmentloaders.single.BaseLoaderCallbacks;
import com.calrirel.android.loader.CountedResult;
import com.calrirel.android.requisitioncounts.GlobalRecentRequisitionCountLoader;
import com.calrirel.android.ui.callbacks.ListEditListener;

import androidx.loader.content.Loader;

/**
 * Global loader for open requisition counts.
 */
public class AllOpenRequisitionsLoader extends BaseLoaderCallbacks<GlobalRecentRequisitionCountLoader, CountedResult>
{
    public AllOpenRequisitionsLoader(Fragment fragment, ListEditListener<CountedResult> editListener)
    {
        super(fragment, editListener);
        // This id is distinct from the 301 to 304 and 306 used by the other listing classes, so
        // the loaders cannot collide in one LoaderManager.
        loaderId = 305;
    }

    @Override
    public Loader<CountedResult> onCreateLoader(int id, Bundle args)
    {
        if (id == loaderId)
        {
            // The loader is stored in the inherited field as well as returned.
            loader = new GlobalRecentRequisitionCountLoader(fragment.getActivity(), args);
            return loader;
        }
        // Requests for other ids get null, leaving them to other callbacks.
        return null;
    }
}
