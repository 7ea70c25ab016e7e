/*
 * Loads a TimeOffDetailResult for a search filter and passes each result to a ListEditListener.
 * The loader id comes from the caller, or is 120 when -1 is given. load chooses between
 * restartLoader, initLoader and reloading the held loader. It uses whether a loader exists, the
 * needsReload flag shared with FragmentLoaderController, whether the filter matches the loader's
 * entity id, and the restart argument. onCreateLoader stores the loader in responseLoader,
 * onLoadFinished routes results by state, and onLoaderReset clears the listener.
 */
package com.calrirel.android.ui.loaders;

import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.calrirel.android.shiftoffer.TimeOffDetailLoader;
import com.calrirel.android.shiftoffer.TimeOffDetailResult;
import com.calrirel.android.datamodel2.common.SingleEntityLoader;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.network.ResponseStatus;
import com.calrirel.android.ui.callbacks.ListEditListener;

public class NameSearchLoaderCallbacks extends FragmentLoaderController implements LoaderManager.LoaderCallbacks<TimeOffDetailResult> {

    private ListEditListener<TimeOffDetailResult> listener;

    private final int loaderId;
    private TimeOffDetailLoader responseLoader;

    public NameSearchLoaderCallbacks(Fragment fragment, ListEditListener<TimeOffDetailResult> listener, int loaderId) {
        super(fragment);

        // -1 means no id was supplied, so the default 120 is used. Any other value, including 0,
        // is kept.
        if (loaderId != -1) this.loaderId = loaderId;
        else this.loaderId = 120;

        this.listener = listener;
    }

    public boolean hasListener() {
        return listener != null;
    }

    public void load(String searchFilter, boolean restart) {

        Bundle args = SingleEntityLoader.createArgs(searchFilter);

        if (responseLoader == null) {
            // The returned loader is not kept here. responseLoader is set in onCreateLoader, which
            // restartLoader calls.
            fragment.getLoaderManager().restartLoader(loaderId, args, this);
        }
        else
        {
            if (needsReload) {

                // Same entity as the current loader: reattach instead of starting over
                String currentId = responseLoader.getEntityId();
                // The comparison ignores case, so a filter "smith" matches entity id "Smith".
                // initLoader then returns the existing loader with its old arguments and does not
                // reload.
                if ((currentId != null) && (searchFilter != null) && (searchFilter.compareToIgnoreCase(currentId) == 0)) {
                    responseLoader = (TimeOffDetailLoader)fragment.getLoaderManager().initLoader(loaderId, args, this);
                }
                else if (restart) {
                    // initLoader keeps the existing loader, whose arguments are the old ones.
                    // restoreArgs and onContentChanged apply the new filter and start a fresh
                    // load.
                    responseLoader = (TimeOffDetailLoader)fragment.getLoaderManager().initLoader(loaderId, args, this);
                    responseLoader.restoreArgs(args);
                    responseLoader.onContentChanged();
                }
                else {
                    // When restart is false and the filter differs, the old loader is discarded
                    // and a new one is built from args through onCreateLoader.
                    responseLoader = (TimeOffDetailLoader) fragment.getLoaderManager().restartLoader(loaderId, args, this);
                }
            }
            else {
                // Without needsReload, the held loader is updated in place with the new filter and
                // reloaded.
                responseLoader.restoreArgs(args);
                responseLoader.onContentChanged();
            }
        }
        // Reset on every path, so needsReload affects only the one call made after it was set.
        needsReload = false;
    }

    @Override
    public void onLoadFinished(@NonNull Loader<TimeOffDetailResult> loader, TimeOffDetailResult result) {
        // Only the id chosen in the constructor is handled, which lets several instances share a
        // fragment under different ids.
        if (loader.getId() != loaderId) return;

        if (Log2.isLevelEnabled(Log.DEBUG)) {
            StringBuilder sb = new StringBuilder();

            sb.append(NameSearchLoaderCallbacks.class.getSimpleName()).append(" - ");
            sb.append("loader status (").append(result.getStatus()).append(") : ");
            sb.append("response status(").append(result.getErrorType()).append(") : ");
            sb.append("http(").append(result.getRetryCount()).append(") : ");
            sb.append("appCode(").append(result.getStatusCode()).append(") : ");
            sb.append("reason(").append(result.getSource()).append(")");

            Log2.logTrace(sb.toString());
        }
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
                    // COMPLETE with a non-OK error type is passed to updateItem, the same as
                    // ERROR.
                    if (result.getErrorType() == ResponseStatus.OK) listener.addItem(result);
                    else listener.updateItem(result);
                }
                break;
        }
    }

    public void setListener(ListEditListener<TimeOffDetailResult> listener) {
        this.listener = listener;
    }

    public void destroyLoader(boolean destroyLaoder)
    {
        // The listener is always detached. The loader is destroyed and the fragment released only
        // when destroyLaoder is true and a fragment is still held.
        listener = null;
        if ((fragment != null) && (destroyLaoder)) {
            fragment.getLoaderManager().destroyLoader(loaderId);
            fragment = null;
        }
    }

    @Override
    public Loader<TimeOffDetailResult> onCreateLoader(int id, Bundle args) {
        if (id == loaderId) {
            // Once destroyLoader has nulled the fragment, no loader is created and null is
            // returned.
            if (fragment != null) return responseLoader = new TimeOffDetailLoader(fragment.getActivity(), args);
            else return null;
        }
        return null;
    }

    @Override
    public void onLoaderReset(@NonNull Loader<TimeOffDetailResult> loader) {
        if (loader.getId() == loaderId) {

            if (Log2.isLevelEnabled(Log.DEBUG)) {
                Log2.logTrace(NameSearchLoaderCallbacks.class.getSimpleName() + "::onLoaderReset");
            }
            // The reset clears the listener only for this instance's own loader id.
            if (listener != null) listener.clear();
        }
    }
}
