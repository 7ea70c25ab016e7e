/*
 * Drives one RepositoryStateLoader under the fixed id 24 through the fragment's LoaderManager and
 * turns each DatedResult into an add, update, remove or clear call on a ListEditListener. load
 * starts or restarts the load, and the LoaderManager then calls back into onCreateLoader,
 * onLoadFinished and onLoaderReset. release cuts the links to the listener and the fragment. Every
 * listener call is guarded by a null check, so callbacks that arrive after release make no
 * listener calls.
 */
package com.calrirel.android.ui.loaders.single.counts;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.calrirel.android.counts.RepositoryStateLoader;
import com.calrirel.android.loader.DatedResult;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.network.ResponseStatus;
import com.calrirel.android.ui.callbacks.ListEditListener;

public class PagedLoaderCallbacks implements LoaderManager.LoaderCallbacks<DatedResult> {
    /**
     * Set both from initLoader's return in load and inside onCreateLoader; once non-null, load
     * switches to restartLoader.
     */
    private RepositoryStateLoader loader = null;
    private ListEditListener<DatedResult> listener;
    private Fragment fragment;

    public PagedLoaderCallbacks(Fragment f, ListEditListener<DatedResult> listener) {
        this.listener = listener;
        fragment = f;
    }

    public void load(){
        if (fragment!=null) {
            // The first call uses initLoader. Once the loader it returns has been stored, later
            // calls use restartLoader to force a new load.
            if (loader == null)
                loader = (RepositoryStateLoader) fragment.getLoaderManager().initLoader(24, null, this);
            else
                fragment.getLoaderManager().restartLoader(24, null, this);
        }
    }

    @Override
    public void onLoadFinished(Loader<DatedResult> loader, DatedResult result) {
        // Results from any loader id other than 24 are ignored.
        if (loader.getId() != 24)
            return;
        // The trace string is built only when DEBUG logging is on; in it, the http value is
        // getRetryCount and appCode is getStatusCode.
        if (Log2.isLevelEnabled(Log.DEBUG))
            Log2.logTrace(PagedLoaderCallbacks.class.getSimpleName() + " - loader status ("+result.getStatus()+") : response status(" + result.getErrorType() + ") : http(" + result.getRetryCount() + ") : appCode(" + result.getStatusCode() + ") : reason(" + result.getSource() + ")");
        switch (result.getStatus()) {
            case COMPLETE:
                if (listener != null) {
                    // A COMPLETE result is added only when its error type is ResponseStatus.OK;
                    // any other error type, for example COMPLETE with a non-OK response, updates
                    // the item instead.
                    if (result.getErrorType() == ResponseStatus.OK)
                        listener.addItem(result);
                    else
                        listener.updateItem(result);
                }
                break;
            // Both in-progress states take the result out through removeItem.
            case IN_PROGRESS:
            case SERVER_LOAD_IN_PROGRESS:
                if (listener!=null)
                    listener.removeItem(result);
                break;
            // ERROR always updates, whatever the error type; a status not listed in this switch
            // makes no call.
            case ERROR:
                if (listener != null)
                    listener.updateItem(result);
                break;
        }
    }

    /**
     * Clears both references; after this, load does nothing because fragment is null.
     */
    public void release() {
        listener = null;
        if (fragment!=null) {
            fragment = null;
        }
    }

    @Override
    public Loader<DatedResult> onCreateLoader(int id, Bundle args) {
        // Needs fragment to be set, since its activity is the loader's context; the new loader is
        // kept in loader, and any other id returns null.
        if (id == 24)
            return loader = new RepositoryStateLoader(fragment.getActivity(), args);
        return null;
    }

    @Override
    public void onLoaderReset(Loader<DatedResult> loader) {
        // On reset of loader 24, the listener's items are cleared.
        if (loader.getId() == 24) {
            if (Log2.isLevelEnabled(Log.DEBUG))
                Log2.logTrace(PagedLoaderCallbacks.class.getSimpleName() + "::onLoaderReset");
            if (listener!=null)
                listener.clear();
        }
    }
}
