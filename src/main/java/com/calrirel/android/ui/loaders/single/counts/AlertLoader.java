/*
 * Builds a TimeOffCountLoader under loader id 21 for a fragment, with its results going to the
 * ListEditListener handed to the superclass.
 */
package com.calrirel.android.ui.loaders.single.counts;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.loader.content.Loader;

import com.calrirel.android.counts.TimeOffCountLoader;
import com.calrirel.android.fragmentloaders.single.BaseLoaderCallbacks;
import com.calrirel.android.loader.LoadResult;
import com.calrirel.android.ui.callbacks.ListEditListener;

public class AlertLoader extends BaseLoaderCallbacks<TimeOffCountLoader,LoadResult> {

    public AlertLoader(Fragment f, ListEditListener<LoadResult> listener) {
        super(f, listener);
        // Set after super(...) runs; onCreateLoader compares the requested id against this value.
        loaderId = 21;
    }

    @Override
    public Loader<LoadResult> onCreateLoader(int id, Bundle args) {
        // The new loader goes into the inherited loader field and is also returned, with the
        // fragment's activity as context and args passed on unchanged.
        if (id == loaderId)
            return loader = new TimeOffCountLoader(fragment.getActivity(), args);
        // Any other id gets null.
        return null;
    }
}
