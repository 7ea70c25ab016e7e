/*
 * Drives one loader for a fragment and passes each result it delivers to a ListEditListener.
 * reload builds args through the subclass's createArgs. It then starts the loader with initLoader,
 * rebuilds it with restartLoader, or hands the args to the held loader and forces a load.
 * Subclasses store the loader they build in onCreateLoader, which moves later reloads off the
 * initLoader path.
 */
package com.calrirel.android.ui.loaders;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.calrirel.android.datamodel2.common.ContentLoader;
import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.ui.callbacks.ListEditListener;

public abstract class BaseLoader<R extends ContentLoader<T>, T extends Result>
        implements LoaderManager.LoaderCallbacks<T> {
    private boolean restartPending;
    private ListEditListener<T> listener;

    protected int loaderId = 1;
    /**
     * Null until a subclass's onCreateLoader stores the loader it builds.
     */
    protected R loader;
    protected Fragment fragment;

    protected abstract Bundle createArgs(boolean forceRefresh);

    protected BaseLoader(Fragment fragment, ListEditListener<T> listener, int loaderId) {
        this.listener = listener;
        this.fragment = fragment;
        this.loaderId = loaderId;
    }

    public void reload(boolean forceRefresh) {
        if (fragment == null) {
            return;
        }

        Bundle arguments = createArgs(forceRefresh);
        if (loader == null) {
            // If a loader is already registered under loaderId, initLoader reuses it, ignores
            // these args and skips onCreateLoader, so loader stays null and the next reload comes
            // here again.
            fragment.getLoaderManager().initLoader(loaderId, arguments, this);
        } else {
            if (forceRefresh) {
                fragment.getLoaderManager().restartLoader(loaderId, arguments, this);
            } else if (restartPending) {
                fragment.getLoaderManager().restartLoader(loaderId, arguments, this);
            } else {
                // The held loader takes the new args through restoreState, and forceLoad starts a
                // load on it without rebuilding it.
                loader.restoreState(arguments);
                loader.forceLoad();
            }
        }
        restartPending = false;
    }

    @Override
    public void onLoadFinished(Loader<T> loader, T data) {
        // Results from other loaders sharing the fragment's LoaderManager are dropped.
        if (loader.getId() != loaderId) {
            return;
        }

        if (Log2.isLevelEnabled(Log.DEBUG)) {
            Log2.logTrace(getClass().getSimpleName() +
                    " - loader status (" +
                    data.getStatus() + ") : response status(" +
                    data.getErrorType() + ") : http(" + data.getRetryCount() +
                    ") : appCode(" + data.getStatusCode() + ") : reason(" + data.getSource() + ")");
        }

        // Loading statuses remove the item. COMPLETE with error type OK adds it. COMPLETE with any
        // other error type, or ERROR, updates it.
        switch (data.getStatus()) {
            case IN_PROGRESS:
            case SERVER_LOAD_IN_PROGRESS:
                if (listener != null) {
                    listener.removeItem(data);
                }
                break;

            case COMPLETE:
                switch (data.getErrorType()) {
                    case OK:
                        if (listener != null) {
                            listener.addItem(data);
                        }
                        break;
                    default:
                        if (listener != null) {
                            listener.updateItem(data);
                        }
                        break;
                }
                break;

            case ERROR:
                if (listener != null) {
                    listener.updateItem(data);
                }
                break;
        }
    }

    public void setListener(ListEditListener<T> listener) {
        this.listener = listener;
    }

    public void release()
    {
        // Cleared before destroyLoader, so an onLoaderReset raised by the destroy finds no
        // listener; with fragment null afterwards, reload returns at once.
        this.listener = null;
        if (fragment != null) {
            fragment.getLoaderManager().destroyLoader(loaderId);
            fragment = null;
        }
    }

    @Override
    public void onLoaderReset(Loader<T> loader) {
        if (loader.getId() != loaderId) {
            return;
        }

        if (Log2.isLevelEnabled(Log.DEBUG)) {
            Log2.logTrace(this.getClass().getSimpleName() + "::onLoaderReset");
        }

        if (listener != null) {
            listener.clear();
        }
    }
}
