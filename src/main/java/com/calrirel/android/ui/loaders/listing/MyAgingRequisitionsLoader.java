/*
 * Supplies the callback that builds a UserAgingRequisitionCountLoader producing LoadResult values,
 * passing the fragment and edit listener on to BaseLoaderCallbacks.
 */
package com.calrirel.android.ui.loaders.listing;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.calrirel.android.fragmentloaders.single.BaseLoaderCallbacks;
import com.calrirel.android.loader.LoadResult;
import com.calrirel.android.requisitioncounts.UserAgingRequisitionCountLoader;
import com.calrirel.android.ui.callbacks.ListEditListener;

import androidx.loader.content.Loader;

public class MyAgingRequisitionsLoader extends BaseLoaderCallbacks<UserAgingRequisitionCountLoader, LoadResult>
{
    public MyAgingRequisitionsLoader(final Fragment fragment, ListEditListener<LoadResult> editListener)
    {
        super(fragment, editListener);
        // Distinct from the ids 301, 302 and 304 to 306 used by the sibling classes, so the
        // loaders do not overwrite one another.
        loaderId = 303;
    }

    @Override
    public Loader<LoadResult> onCreateLoader(int id, Bundle args)
    {
        if (id == loaderId)
        {
            // The loader is built from the fragment's activity and the given arguments, and kept
            // in the inherited field.
            loader = new UserAgingRequisitionCountLoader(fragment.getActivity(), args);
            return loader;
        }
        // Null for any id that is not this loader's.
        return null;
    }
}
