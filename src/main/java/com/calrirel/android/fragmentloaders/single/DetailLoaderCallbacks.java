/*
 * Binds BaseLoaderCallbacks to DetailLoader under a loader id chosen by the caller.
 */
package com.calrirel.android.fragmentloaders.single;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.loader.content.Loader;

import com.calrirel.android.loader.DetailLoader;
import com.calrirel.android.loader.LoadResult;
import com.calrirel.android.ui.callbacks.ListEditListener;

public class DetailLoaderCallbacks extends BaseLoaderCallbacks<DetailLoader, LoadResult> {

    public DetailLoaderCallbacks(Fragment fragment, ListEditListener<LoadResult> listener, int loaderId)
    {
        super(fragment, listener);

        // Replaces the base default id of 1. This assignment must happen before startLoader,
        // because the id is used when the loader is registered.
        this.loaderId = loaderId;
    }

    @Override
    public Loader<LoadResult> onCreateLoader(int id, Bundle args) {

        if (id == loaderId) {
            // Stores the new loader so that a later startLoader call takes the restartLoader path.
            return loader = new DetailLoader(fragment.getActivity(), args);
        }

        return null;
    }
}
