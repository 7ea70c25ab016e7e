/*
 * Builds a ShiftOfferRangeCountLoader under loader id 124 for a fragment, with its
 * ShiftOfferCounts results going to the ListEditListener handed to the superclass.
 */
package com.calrirel.android.ui.loaders.single.manager;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.loader.content.Loader;

import com.calrirel.android.fragmentloaders.single.BaseLoaderCallbacks;
import com.calrirel.android.manager.loaders.ShiftOfferCounts;
import com.calrirel.android.manager.loaders.ShiftOfferRangeCountLoader;
import com.calrirel.android.ui.callbacks.ListEditListener;

public class WorkLoader extends BaseLoaderCallbacks<ShiftOfferRangeCountLoader,ShiftOfferCounts> {

    public WorkLoader(Fragment f, ListEditListener<ShiftOfferCounts> listener) {
        super(f, listener);
        // Set after super(...) runs; onCreateLoader compares the requested id against this value.
        loaderId = 124;
    }

    @Override
    public Loader<ShiftOfferCounts> onCreateLoader(int id, Bundle args) {
        // The new loader goes into the inherited loader field and is also returned, with the
        // fragment's activity as context and args passed on unchanged.
        if (id == loaderId)
            return loader = new ShiftOfferRangeCountLoader(fragment.getActivity(), args);
        // Any other id gets null.
        return null;
    }
}
