/*
 * Builds a TimeOffLoader under loader id 27 for a fragment, with its TimeOffSummary results going
 * to the ListEditListener handed to the superclass.
 */
package com.calrirel.android.ui.loaders.single.counts;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.loader.content.Loader;

import com.calrirel.android.counts.TimeOffLoader;
import com.calrirel.android.counts.TimeOffSummary;
import com.calrirel.android.fragmentloaders.single.BaseLoaderCallbacks;
import com.calrirel.android.ui.callbacks.ListEditListener;

public class RatingLoader extends BaseLoaderCallbacks<TimeOffLoader,TimeOffSummary> {

    public RatingLoader(Fragment f, ListEditListener<TimeOffSummary> listener) {
        super(f, listener);
        // Set after super(...) runs; onCreateLoader compares the requested id against this value.
        loaderId = 27;
    }

    @Override
    public Loader<TimeOffSummary> onCreateLoader(int id, Bundle args) {
        // The new loader goes into the inherited loader field and is also returned, with the
        // fragment's activity as context and args passed on unchanged.
        if (id == loaderId)
            return loader = new TimeOffLoader(fragment.getActivity(), args);
        // Any other id gets null.
        return null;
    }
}
