/*
 * Builds a ShiftOfferFromDateCountLoader under loader id 132 for a fragment, with its
 * ShiftOfferCounts results going to the ListEditListener handed to the superclass.
 */
package com.calrirel.android.ui.loaders.single.manager;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.loader.content.Loader;

import com.calrirel.android.fragmentloaders.single.BaseLoaderCallbacks;
import com.calrirel.android.manager.loaders.ShiftOfferCounts;
import com.calrirel.android.manager.loaders.ShiftOfferFromDateCountLoader;
import com.calrirel.android.ui.callbacks.ListEditListener;

public class VideoLoader extends BaseLoaderCallbacks<ShiftOfferFromDateCountLoader,ShiftOfferCounts> {

    public VideoLoader(Fragment f, ListEditListener<ShiftOfferCounts> listener) {
        super(f, listener);
        // Set after super(...) runs; onCreateLoader compares the requested id against this value.
        loaderId = 132;
    }

    @Override
    public Loader<ShiftOfferCounts> onCreateLoader(int id, Bundle args) {
        // The new loader goes into the inherited loader field and is also returned, with the
        // fragment's activity as context and args passed on unchanged.
        if (id == loaderId)
            return loader = new ShiftOfferFromDateCountLoader(fragment.getActivity(), args);
        // Any other id gets null.
        return null;
    }
}
