/*
 * Drives one RepositoryStatusLoader under the fixed id 127 through the fragment's LoaderManager
 * and turns each DatedResult into an add, update, remove or clear call on a ListEditListener. load
 * starts or restarts the load, and the LoaderManager then calls back into onCreateLoader,
 * onLoadFinished and onLoaderReset. release destroys the loader and drops every reference. Every
 * listener call is null-checked, so late callbacks make no listener calls.
 */
package com.calrirel.android.ui.loaders.single.manager;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.calrirel.android.loader.DatedResult;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.manager.loaders.RepositoryStatusLoader;
import com.calrirel.android.network.ResponseStatus;
import com.calrirel.android.ui.callbacks.ListEditListener;

public class FilterLoaderCallbacks implements LoaderManager.LoaderCallbacks<DatedResult> {
    /**
     * Set only inside onCreateLoader and cleared by release; non-null makes load use
     * restartLoader.
     */
    private RepositoryStatusLoader loader = null;
    private ListEditListener<DatedResult> listener;
    private Fragment fragment;

    public FilterLoaderCallbacks(Fragment f, ListEditListener<DatedResult> listener) {
        this.listener = listener;
        fragment = f;
    }

    public void load(){
        if (fragment!=null) {
            // While loader is null, initLoader is used; once onCreateLoader has stored a loader,
            // later calls restart it with null args.
            if (loader == null)
                fragment.getLoaderManager().initLoader(127, null, this);
            else
                fragment.getLoaderManager().restartLoader(127, null, this);
        }
    }

    @Override
    public void onLoadFinished(Loader<DatedResult> loader, DatedResult result) {
        // Results from any loader id other than 127 are ignored.
        if (loader.getId() != 127)
            return;
        // The trace string is built only when DEBUG logging is on; in it, the http value is
        // getRetryCount and appCode is getStatusCode.
        if (Log2.isLevelEnabled(Log.DEBUG))
            Log2.logTrace(FilterLoaderCallbacks.class.getSimpleName() + " - loader status ("+result.getStatus()+") : response status(" + result.getErrorType() + ") : http(" + result.getRetryCount() + ") : appCode(" + result.getStatusCode() + ") : reason(" + result.getSource() + ")");
        switch (result.getStatus()) {
            case COMPLETE:
                if (listener != null) {
                    // A COMPLETE result is added only when its error type is ResponseStatus.OK;
                    // any other error type updates the item instead.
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

    public void release() {
        listener = null;
        if (fragment!=null) {
            // Destroys loader 127 while the fragment is still reachable, then nulls loader, so a
            // later load on a new instance would start with initLoader again.
            fragment.getLoaderManager().destroyLoader(127);
            loader = null;
            fragment = null;
        }
    }

    @Override
    public Loader<DatedResult> onCreateLoader(int id, Bundle args) {
        // Needs fragment to be set, since its activity is the loader's context; any other id
        // returns null.
        if (id == 127)
            return loader = new RepositoryStatusLoader(fragment.getActivity(), args);
        return null;
    }

    @Override
    public void onLoaderReset(Loader<DatedResult> loader) {
        // On reset of loader 127, the listener's items are cleared.
        if (loader.getId() == 127) {
            if (Log2.isLevelEnabled(Log.DEBUG))
                Log2.logTrace(FilterLoaderCallbacks.class.getSimpleName() + "::onLoaderReset");
            if (listener!=null)
                listener.clear();
        }
    }
}
