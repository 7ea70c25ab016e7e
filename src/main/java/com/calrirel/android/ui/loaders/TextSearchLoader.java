/*
 * Runs a roster query through BaseLoader under loader id 100. createArgs packs the query set by
 * setQuery with the forceRefresh flag. onCreateLoader builds the RosterLoader that BaseLoader's
 * reload then reuses or restarts.
 */
package com.calrirel.android.ui.loaders;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.loader.content.Loader;

import com.calrirel.android.roster.RosterResult;
import com.calrirel.android.roster.RosterLoader;
import com.calrirel.android.datamodel2.common.RefreshLoader;
import com.calrirel.android.ui.callbacks.ListEditListener;

public class TextSearchLoader extends BaseLoader<RosterLoader, RosterResult> {
    private String query;

    public TextSearchLoader(Fragment fragment, ListEditListener<RosterResult> listener) {
        super(fragment, listener, 100);
    }

    @Override
    protected Bundle createArgs(boolean forceRefresh) {
        return RefreshLoader.createArgs(query, forceRefresh);
    }

    /**
     * Read only when the next reload builds args, so set it before calling reload.
     */
    public void setQuery(String query) {
        this.query = query;
    }

    @Override
    public Loader<RosterResult> onCreateLoader(int i, Bundle b) {
        if (i == loaderId) {
            if (fragment != null) {
                loader = new RosterLoader(fragment.getActivity(), b);
                return loader;
            }
        }
        return null;
    }
}
