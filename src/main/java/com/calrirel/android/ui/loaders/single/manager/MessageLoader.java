/*
 * Builds a FirstDayLoader under loader id 146 for a fragment, with its FirstDayCount results going
 * to the ListEditListener handed to the superclass.
 */
package com.calrirel.android.ui.loaders.single.manager;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.loader.content.Loader;

import com.calrirel.android.calendar.FirstDayCount;
import com.calrirel.android.calendar.FirstDayLoader;
import com.calrirel.android.fragmentloaders.single.BaseLoaderCallbacks;
import com.calrirel.android.ui.callbacks.ListEditListener;

public class MessageLoader extends BaseLoaderCallbacks<FirstDayLoader,FirstDayCount> {

    public MessageLoader(Fragment f, ListEditListener<FirstDayCount> listener) {
        super(f, listener);
        // Set after super(...) runs; onCreateLoader compares the requested id against this value.
        loaderId = 146;
    }

    @Override
    public Loader<FirstDayCount> onCreateLoader(int id, Bundle args) {
        // The new loader goes into the inherited loader field and is also returned, with the
        // fragment's activity as context and args passed on unchanged.
        if (id == loaderId)
            return loader = new FirstDayLoader(fragment.getActivity(), args);
        // Any other id gets null.
        return null;
    }
}
