/*
 * Builds a ManagerSummaryLoader under loader id 26 for a fragment, with its ManagerSummary results
 * going to the ListEditListener handed to the superclass.
 */
package com.calrirel.android.ui.loaders.single.counts;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.loader.content.Loader;

import com.calrirel.android.counts.ManagerSummary;
import com.calrirel.android.counts.ManagerSummaryLoader;
import com.calrirel.android.fragmentloaders.single.BaseLoaderCallbacks;
import com.calrirel.android.ui.callbacks.ListEditListener;

public class ReviewLoader extends BaseLoaderCallbacks<ManagerSummaryLoader,ManagerSummary> {

    public ReviewLoader(Fragment f, ListEditListener<ManagerSummary> listener) {
        super(f, listener);
        // Set after super(...) runs; onCreateLoader compares the requested id against this value.
        loaderId = 26;
    }

    @Override
    public Loader<ManagerSummary> onCreateLoader(int id, Bundle args) {
        // The new loader goes into the inherited loader field and is also returned, with the
        // fragment's activity as context and args passed on unchanged.
        if (id == loaderId)
            return loader = new ManagerSummaryLoader(fragment.getActivity(), args);
        // Any other id gets null.
        return null;
    }
}
