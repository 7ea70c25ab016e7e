/*
 * Builds an I9ExpiringCountLoader under loader id 136 for a fragment, with its CountedResult
 * values going to the ListEditListener handed to the superclass.
 */
package com.calrirel.android.ui.loaders.single.manager;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.loader.content.Loader;

import com.calrirel.android.fragmentloaders.single.BaseLoaderCallbacks;
import com.calrirel.android.loader.CountedResult;
import com.calrirel.android.manager.loaders.I9ExpiringCountLoader;
import com.calrirel.android.ui.callbacks.ListEditListener;

public class PhotoLoader extends BaseLoaderCallbacks<I9ExpiringCountLoader,CountedResult> {

    public PhotoLoader(Fragment f, ListEditListener<CountedResult> listener) {
        super(f, listener);
        // Set after super(...) runs; onCreateLoader compares the requested id against this value.
        loaderId = 136;
    }

    @Override
    public Loader<CountedResult> onCreateLoader(int id, Bundle args) {
        // The new loader goes into the inherited loader field and is also returned, with the
        // fragment's activity as context and args passed on unchanged.
        if (id == loaderId)
            return loader = new I9ExpiringCountLoader(fragment.getActivity(), args);
        // Any other id gets null.
        return null;
    }
}
