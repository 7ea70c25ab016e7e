/*
 * Builds a DefaultCountLoader for a fragment under loader id 25, which the constructor hands to
 * BaseLoader together with the fragment and the listener that receives Result values.
 */
package com.calrirel.android.ui.loaders.single.counts;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.loader.content.Loader;

import com.calrirel.android.counts.DefaultCountLoader;
import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.loader.RefreshableLoader;
import com.calrirel.android.ui.callbacks.ListEditListener;
import com.calrirel.android.ui.loaders.BaseLoader;

public class ProfileLoader extends BaseLoader<DefaultCountLoader, Result> {

    public ProfileLoader(Fragment fragment, ListEditListener<Result> listener) {
        super(fragment, listener, 25);
    }

    @Override
    protected Bundle createArgs(boolean refresh) {
        // The load arguments come only from RefreshableLoader.refreshBundle, so the refresh flag
        // is their single input.
        return RefreshableLoader.refreshBundle(refresh);
    }

    @Override
    public Loader<Result> onCreateLoader(int id, Bundle args) {
        // Also requires fragment to be non-null; otherwise it returns null, as for any other id.
        if (id == loaderId && fragment != null)
            return loader = new DefaultCountLoader(fragment.getActivity(), args);
        return null;
    }

}
