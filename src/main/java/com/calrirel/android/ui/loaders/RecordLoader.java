/*
 * Loads employee data for one entry id under loader id 106; the class itself is the
 * LoaderCallbacks object. load starts the loader on the first call and rebuilds it through
 * restartLoader when the inherited needsReload flag is set. Otherwise it hands new args to the
 * held loader and forces a load. onCreateLoader stores each new EmployeeListLoader2 in the loader
 * field, and onLoadFinished routes results to a ListEditListener by load status.
 */
package com.calrirel.android.ui.loaders;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.calrirel.android.employee.EmployeeListLoader2;
import com.calrirel.android.employee.EmployeeListResult2;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.SingleEntityLoader;
import com.calrirel.android.ui.callbacks.ListEditListener;

public class RecordLoader extends FragmentLoaderController implements
        LoaderManager.LoaderCallbacks<EmployeeListResult2> {

    private ListEditListener<EmployeeListResult2> listener;
    private EmployeeListLoader2 loader;

    public RecordLoader(Fragment fragment, ListEditListener<EmployeeListResult2> listener) {
        super(fragment);
        this.listener = listener;
    }

    public boolean hasListener() {
        return (listener != null);
    }

    public void load(String entryId, boolean forceRefresh) {
        Bundle b = SingleEntityLoader.createArgs(entryId);
        if (loader == null) {
            // initLoader returns the loader under 106, either built here by onCreateLoader or
            // reused; fragment is used without a check, so load needs a live fragment.
            loader = (EmployeeListLoader2)
                    fragment.getLoaderManager().initLoader(106, b, this);
        } else if (needsReload) {
            String id = loader.getEntityId();
            // A null id on either side counts as a changed entry; otherwise ids are compared
            // ignoring case. Either way a restart follows, and forceRefresh adds restoreArgs and
            // forceLoad only for a changed entry.
            if (id == null || entryId == null || entryId.compareToIgnoreCase(id) != 0) {
                if (forceRefresh) {
                    loader = (EmployeeListLoader2)
                            fragment.getLoaderManager().restartLoader(106, b, this);
                    loader.restoreArgs(b);
                    loader.forceLoad();
                } else {
                    // restartLoader builds a new loader with the new entry's args.
                    loader = (EmployeeListLoader2)
                            fragment.getLoaderManager().restartLoader(106, b, this);
                }
            } else {
                loader = (EmployeeListLoader2)
                        fragment.getLoaderManager().restartLoader(106, b, this);
            }
        } else {
            // Without needsReload, the held loader takes the new args and starts a load at once.
            loader.restoreArgs(b);
            loader.forceLoad();
        }

        // Cleared on every path, so the next call reuses the loader unless the flag is set again.
        needsReload = false;
    }

    @Override
    public void onLoadFinished(Loader<EmployeeListResult2> loader, EmployeeListResult2 data) {
        if (loader.getId() != 106) {
            return;
        }

        // Loading statuses remove the item, COMPLETE adds it and ERROR updates it; results from
        // another loader id were dropped above.
        switch (data.getStatus()) {
            case IN_PROGRESS:
            case SERVER_LOAD_IN_PROGRESS:
                if (listener != null) {
                    listener.removeItem(data);
                }
                break;

            case COMPLETE:
                if (listener != null) {
                    LoadState status = data.getStatus();
                    if (status == LoadState.ERROR) {
                        listener.updateItem(data);
                    } else {
                        listener.addItem(data);
                    }
                }
                break;

            case ERROR:
                if (listener != null) {
                    listener.updateItem(data);
                }
                break;
        }
    }

    /**
     * A reset makes no listener call, so the listener's items stay in place.
     */
    @Override
    public void onLoaderReset(Loader<EmployeeListResult2> loader) {
    }

    public void setListener(ListEditListener<EmployeeListResult2> listener) {
        this.listener = listener;
    }

    /**
     * Only when removeLoader is true are the loader destroyed and the fragment dropped. Otherwise
     * only the listener is removed.
     */
    public void release(boolean removeLoader)
    {
        this.listener = null;
        if (fragment != null && removeLoader) {
            fragment.getLoaderManager().destroyLoader(106);
            loader = null;
            fragment = null;
        }
    }

    @Override
    public Loader<EmployeeListResult2> onCreateLoader(int i, Bundle b) {
        switch (i) {
            case 106:
                loader = new EmployeeListLoader2(fragment.getActivity(), b);
                return loader;
            default:
                return null;
        }
    }
}
