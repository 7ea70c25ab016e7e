package com.calrirel.android.ui.loaders;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.loader.content.Loader;

import com.calrirel.android.roster.ShiftDetailResult;
import com.calrirel.android.roster.ShiftLoader;
import com.calrirel.android.datamodel2.common.IdLoader;
import com.calrirel.android.ui.callbacks.ListEditListener;

/**
 * Shift detail controller on loader id 107. Its args come from the query and the stored
 * forceRefresh flag.
 */
public class RefreshableLoader extends BaseLoader<ShiftLoader, ShiftDetailResult> {

    private boolean forceRefresh;
    private String query;

    public RefreshableLoader(Fragment fragment, ListEditListener<ShiftDetailResult> listener) {
        super(fragment, listener, 107);
    }

    @Override
    protected Bundle createArgs(boolean forceRefresh) {
        // uses the flag set through setForceRefresh, not the parameter
        return IdLoader.createArgsWithFake(query, this.forceRefresh);
    }

    @Override
    public void reload(boolean forceRefresh) {
        // There is no fragment guard here, unlike the base reload, so this must not follow
        // release(). restartPending is neither read nor cleared.
        Bundle arguments = createArgs(forceRefresh);
        if (loader == null) {
            // The first call restarts, which creates a loader whether or not one is already held
            // under this id.
            fragment.getLoaderManager().restartLoader(loaderId, arguments,this);
        } else {
            // Later calls restart too, so the new args (the edit step's real request) reach a
            // new loader; initLoader would keep the current loader and its old result.
            fragment.getLoaderManager().restartLoader(loaderId, arguments, this);
        }

    }

    /**
     * Read by createArgs on the next reload; the argument given to reload has no effect on the
     * args.
     */
    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    @Override
    public Loader<ShiftDetailResult> onCreateLoader(int i, Bundle b) {
        if (i == loaderId) {
            if (fragment != null) {
                loader = new ShiftLoader(fragment.getActivity(), b);
                return loader;
            }
        }
        return null;
    }
}
