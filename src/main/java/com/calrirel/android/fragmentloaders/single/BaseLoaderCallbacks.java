/*
 * Delivers the results of a single Loader to a ListEditListener, shared by concrete callbacks that
 * add onCreateLoader. startLoader registers this object with the fragment's LoaderManager under
 * loaderId. The subclass's onCreateLoader is expected to store the loader it builds in the loader
 * field. Each finished result is then routed by its load state to removeItem, updateItem or
 * addItem. A reset of that loader clears the listener.
 */
package com.calrirel.android.fragmentloaders.single;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.calrirel.android.datamodel2.common.RegisteringLoader;
import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.network.ResponseStatus;
import com.calrirel.android.ui.callbacks.ListEditListener;

public abstract class BaseLoaderCallbacks<R extends RegisteringLoader<T>, T extends Result> implements LoaderManager.LoaderCallbacks<T> {

    /**
     * Stays null until a subclass's onCreateLoader assigns it. startLoader uses that null to tell
     * a first start from a later one.
     */
    protected R loader;

    protected int loaderId;

    private ListEditListener<T> listener;

    protected final Fragment fragment;

    protected BaseLoaderCallbacks(Fragment fragment, ListEditListener<T> listener)
    {
        // Default id. Subclasses may overwrite it before startLoader runs, and every callback here
        // matches against the current value.
        loaderId = 1;
        this.listener = listener;
        this.fragment = fragment;
    }

    public void startLoader()
    {
        if (fragment != null) {
            // On the first call, initLoader reuses any loader already held under this id or calls
            // onCreateLoader. Later calls use restartLoader, which discards the old loader and
            // loads again. When the fragment is null, nothing happens.
            if (loader == null) {
                fragment.getLoaderManager().initLoader(loaderId, null, this);
            }
            else {
                fragment.getLoaderManager().restartLoader(loaderId, null, this);
            }
        }
    }

    @Override
    public void onLoadFinished(@NonNull Loader<T> currentLoader, T result) {
        // Results from any other loader id are ignored, so only the loader registered by
        // startLoader reaches the listener.
        if (currentLoader.getId() != loaderId) return;

        if (Log2.isLevelEnabled(Log.DEBUG)) {
            StringBuilder sb = new StringBuilder();

            sb.append(this.getClass().getSimpleName()).append(" - ");
            sb.append("loader status (").append(result.getStatus()).append(") : ");
            sb.append("response status(").append(result.getErrorType()).append(") : ");
            sb.append("http(").append(result.getRetryCount()).append(") : ");
            sb.append("appCode(").append(result.getStatusCode()).append(") : ");
            sb.append("reason(").append(result.getSource()).append(")");

            Log2.logTrace(sb.toString());
        }

        // In-progress states remove the item, ERROR updates it, and COMPLETE adds or updates it.
        // Any other state leaves the listener untouched.
        switch (result.getStatus()) {
            case IN_PROGRESS:
            case SERVER_LOAD_IN_PROGRESS:
                if (listener != null) listener.removeItem(result);
                break;
            case ERROR:
                if (listener != null) listener.updateItem(result);
                break;
            case COMPLETE:
                if (listener != null) {
                    // A COMPLETE result whose error type is anything but OK is treated like ERROR
                    // and goes to updateItem.
                    if (result.getErrorType() == ResponseStatus.OK) listener.addItem(result);
                    else listener.updateItem(result);
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<T> loader) {
        if (loader.getId() == loaderId) {

            if (Log2.isLevelEnabled(Log.DEBUG)) {
                Log2.logTrace(this.getClass().getSimpleName() + "::onLoaderReset");
            }
            // Only a reset of this callback's own loader id clears the listener's items.
            if (listener != null) listener.clear();
        }
    }
}
