/*
 * Builds a BirthdayAnniversaryLoader under loader id 147 for a fragment, with its
 * BirthdayAnniversaryCounts results going to the ListEditListener handed to the superclass.
 */
package com.calrirel.android.ui.loaders.single.manager;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.loader.content.Loader;

import com.calrirel.android.calendar.BirthdayAnniversaryCounts;
import com.calrirel.android.calendar.BirthdayAnniversaryLoader;
import com.calrirel.android.fragmentloaders.single.BaseLoaderCallbacks;
import com.calrirel.android.ui.callbacks.ListEditListener;

public class StatusLoader extends BaseLoaderCallbacks<BirthdayAnniversaryLoader,BirthdayAnniversaryCounts> {

    public StatusLoader(Fragment f, ListEditListener<BirthdayAnniversaryCounts> listener) {
        super(f, listener);
        // Set after super(...) runs; onCreateLoader compares the requested id against this value.
        loaderId = 147;
    }

    @Override
    public Loader<BirthdayAnniversaryCounts> onCreateLoader(int id, Bundle args) {
        // The new loader goes into the inherited loader field and is also returned, with the
        // fragment's activity as context and args passed on unchanged.
        if (id == loaderId)
            return loader = new BirthdayAnniversaryLoader(fragment.getActivity(), args);
        // Any other id gets null.
        return null;
    }
}
