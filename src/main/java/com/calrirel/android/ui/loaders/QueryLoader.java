/*
 * Loads one time-off detail entity, chosen by entry id, under loader id 15 and forwards each
 * result to a ListEditListener. The callbacks live in a separate field, and load passes that
 * object to initLoader and restartLoader. Its onCreateLoader stores each new TimeOffDetailLoader
 * in the outer loader field, which is how load tells a first call from later ones. The inherited
 * needsReload flag decides whether a later load rebuilds the loader or reuses it with new args.
 */
package com.calrirel.android.ui.loaders;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.calrirel.android.actions.TimeOffDetailLoader;
import com.calrirel.android.actions.TimeOffDetailResult;
import com.calrirel.android.datamodel2.common.SingleEntityLoader;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.ui.callbacks.ListEditListener;

public class QueryLoader extends FragmentLoaderController {

    private ListEditListener<TimeOffDetailResult> listener;
    private TimeOffDetailLoader loader;

    /**
     * Anonymous callbacks object; its methods read and write the outer listener, loader and
     * fragment fields.
     */
    private final LoaderManager.LoaderCallbacks<TimeOffDetailResult> loaderCallbacks = new LoaderManager.LoaderCallbacks<TimeOffDetailResult>() {
        @Override
        public void onLoadFinished(Loader<TimeOffDetailResult> loader, TimeOffDetailResult data) {
            if (loader.getId() != 15) {
                return;
            }

            if (Log2.isLevelEnabled(Log.DEBUG)) {
                Log2.logTrace(QueryLoader.this.getClass().getSimpleName() +
                                "::mLoaderCallback - loader status (" +
                                data.getStatus() + ") : response status(" +
                                data.getErrorType() + ") : http(" + data.getRetryCount() +
                                ") : appCode(" + data.getStatusCode() + ") : reason(" + data.getSource() + ")");
            }

            // One null check covers the whole switch. COMPLETE with OK adds the item, and COMPLETE
            // with EXCEPTION, HTTP_ERROR or NO_CONNECTIVITY updates it. COMPLETE with any other
            // error type makes no call, so, for example, COMPLETE with NO_CONNECTIVITY goes to
            // updateItem.
            if (listener != null) {
                switch (data.getStatus()) {
                    case IN_PROGRESS:
                    case SERVER_LOAD_IN_PROGRESS:
                        listener.removeItem(data);
                        break;

                    case COMPLETE:
                        switch (data.getErrorType()) {
                            case OK:
                                listener.addItem(data);
                                break;
                            case EXCEPTION:
                            case HTTP_ERROR:
                            case NO_CONNECTIVITY:
                                listener.updateItem(data);
                                break;
                            default:
                                break;
                        }
                        break;

                    case ERROR:
                        listener.updateItem(data);
                        break;
                }
            }
        }

        @Override
        public Loader<TimeOffDetailResult> onCreateLoader(int i, Bundle b) {
            switch (i) {
                case 15:
                    // With no fragment the case falls through to default and returns null.
                    if (fragment != null) {
                        loader = new TimeOffDetailLoader(fragment.getActivity(), b);
                        return loader;
                    }

                default:
                    return null;
            }
        }

        @Override
        public void onLoaderReset(Loader<TimeOffDetailResult> loader) {
            if (loader.getId() != 15) {
                return;
            }

            if (Log2.isLevelEnabled(Log.DEBUG)) {
                Log2.logTrace(QueryLoader.this.getClass().getSimpleName() + "::mLoaderCallback::onLoaderReset");
            }

            if (listener != null) {
                listener.clear();
            }
        }
    };


    public QueryLoader(Fragment fragment, ListEditListener<TimeOffDetailResult> listener) {
        super(fragment);
        this.listener = listener;
    }

    public boolean hasListener() {
        return (listener != null);
    }

    public void load(String entryId, boolean forceRefresh) {
        // Returning here leaves needsReload as it was, so a later call with an id still takes the
        // reload path.
        if (entryId == null || fragment == null) {
            return;
        }

        Bundle b = SingleEntityLoader.createArgs(entryId);
        LoaderManager lm = fragment.getLoaderManager();
        if (loader == null) {
            lm.initLoader(15, b, loaderCallbacks);
        } else if (needsReload) {
            String id = loader.getEntityId();
            // Ids are compared ignoring case, so "abc" and "ABC" count as the same entry; a null
            // current id counts as a different one.
            if (id == null || entryId.compareToIgnoreCase(id) != 0) {
                // Every branch under needsReload restarts the loader. forceRefresh only adds
                // restoreArgs and forceLoad on the new loader, and only when the id has changed.
                if (forceRefresh) {
                    loader = (TimeOffDetailLoader)
                            lm.restartLoader(15, b, loaderCallbacks);
                    loader.restoreArgs(b);
                    loader.forceLoad();
                } else {
                    // restartLoader replaces any existing loader under id 15 with one built from
                    // these args.
                    loader = (TimeOffDetailLoader)
                            lm.restartLoader(15, b, loaderCallbacks);
                }
            } else {
                loader = (TimeOffDetailLoader)
                        lm.restartLoader(15, b, loaderCallbacks);
            }
        } else {
            // No reload flagged: the held loader takes the new args and starts a load at once,
            // without being rebuilt.
            loader.restoreArgs(b);
            loader.forceLoad();
        }

        needsReload = false;
    }

    public void setListener(ListEditListener<TimeOffDetailResult> listener) {
        this.listener = listener;
    }

    /**
     * removeLoader is not read; the loader is destroyed whenever a fragment is held.
     */
    public void release(boolean removeLoader) {
        this.listener = null;
        if (fragment != null) {
            fragment.getLoaderManager().destroyLoader(15);
            loader = null;
            fragment = null;
        }
    }
}
