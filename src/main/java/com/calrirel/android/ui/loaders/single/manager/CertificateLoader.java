/*
 * Builds an OverdueCourseCountLoader under loader id 125 for a fragment, with its results going to
 * the ListEditListener handed to the superclass.
 */
package com.calrirel.android.ui.loaders.single.manager;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.loader.content.Loader;

import com.calrirel.android.fragmentloaders.single.BaseLoaderCallbacks;
import com.calrirel.android.loader.LoadResult;
import com.calrirel.android.manager.loaders.OverdueCourseCountLoader;
import com.calrirel.android.ui.callbacks.ListEditListener;

public class CertificateLoader extends BaseLoaderCallbacks<OverdueCourseCountLoader,LoadResult> {

    public CertificateLoader(Fragment f, ListEditListener<LoadResult> listener) {
        super(f, listener);
        // Set after super(...) runs; onCreateLoader compares the requested id against this value.
        loaderId = 125;
    }

    @Override
    public Loader<LoadResult> onCreateLoader(int id, Bundle args) {
        // The new loader goes into the inherited loader field and is also returned, with the
        // fragment's activity as context and args passed on unchanged.
        if (id == loaderId)
            return loader = new OverdueCourseCountLoader(fragment.getActivity(), args);
        // Any other id gets null.
        return null;
    }
}
