/*
 * Supplies the callback that creates a UserRecentRequisitionCountLoader with CountedResult values,
 * passing the fragment and edit listener to BaseLoaderCallbacks.
 */
package com.calrirel.android.ui.loaders.listing;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.calrirel.android.fragmentloaders.single.BaseLoaderCallbacks;
import com.calrirel.android.loader.CountedResult;
import com.calrirel.android.requisitioncounts.UserRecentRequisitionCountLoader;
import com.calrirel.android.ui.callbacks.ListEditListener;

import androidx.loader.content.Loader;

public class MyOpenRequisitionsLoader extends BaseLoaderCallbacks<UserRecentRequisitionCountLoader, CountedResult>
{
    public MyOpenRequisitionsLoader(final Fragment fragment, ListEditListener<CountedResult> editListener)
    {
        super(fragment, editListener);
        // Kept apart from the ids 301 and 303 to 306 used by the other listing classes, so each
        // gets a separate LoaderManager slot.
        loaderId = 302;
    }

    @Override
    public Loader<CountedResult> onCreateLoader(int id, Bundle args)
    {
        if (id == loaderId)
        {
            // The loader is stored in the inherited field as well as returned.
            loader = new UserRecentRequisitionCountLoader(fragment.getActivity(), args);
            return loader;
        }
        // Other ids are not handled here, so null is returned.
        return null;
    }
}
