/*
 * Drives one androidx loader, id 5, that loads a ShiftOfferDetail for a query string and passes
 * each result to a ListEditListener. loadAvailability chooses whether to create, reuse, reload or
 * replace that loader. It bases the choice on the stored query, the refresh flag and the
 * needsReload flag that invalidate sets in the base class. The anonymous callback builds the
 * loader, keeps it in the loader field and maps each load status to one listener call. release
 * detaches the listener and destroys the loader.
 */
package com.calrirel.android.ui.loaders;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.calrirel.android.datamodel2.common.SingleEntityLoader;
import com.calrirel.android.data.shiftoffer.ShiftOfferDetail;
import com.calrirel.android.data.shiftoffer.ShiftOfferDetailLoader;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.network.ResponseStatus;
import com.calrirel.android.ui.callbacks.ListEditListener;

/**
 * Controller class to setup loader callbacks and handle a collection response
 */
public class AvailabilityController extends FragmentLoaderController {
    /**
     * Set only by onCreateLoader. While it is null, loadAvailability treats loader 5 as not yet
     * created and starts it with restartLoader; release sets it back to null.
     */
    private ShiftOfferDetailLoader loader;

    private ListEditListener<ShiftOfferDetail> listener;
    /**
     * Last non-null query passed to loadAvailability; a null argument reuses it.
     */
    private String query;
    private boolean refresh;
    /**
     * Combined with |= in loadAvailability, so a change found by one call carries into later
     * calls; the constructor starts it true.
     */
    private boolean dataChanged;


    /**
     * Callback to update view state after initial data load and subsequent data updates.
     */
    private final LoaderManager.LoaderCallbacks<ShiftOfferDetail> callback = new LoaderManager.LoaderCallbacks<ShiftOfferDetail>() {
        @Override
        public void onLoadFinished(Loader<ShiftOfferDetail> loader, ShiftOfferDetail data) {
            // The callback serves only loader id 5; results for any other id are ignored.
            if (loader.getId() != 5) return;
            // The guard keeps the log string from being built unless DEBUG logging is on.
            if (Log2.isLevelEnabled(Log.DEBUG)) {
                Log2.logTrace(AvailabilityController.this.getClass().getSimpleName()
                        + "::mShiftLoaderCallback - loader status (" + data.getStatus() + ") : response status(" + data.getErrorType()
                        + ") : http(" + data.getRetryCount() + ") : appCode(" + data.getStatusCode() + ") : reason(" + data.getSource() + ")");
            }
            // In-progress statuses remove the item, COMPLETE with OK adds it, and COMPLETE with
            // any other error type or ERROR updates it; other statuses make no call. Each call is
            // null-checked because release clears the listener.
            switch (data.getStatus()) {
                case IN_PROGRESS:
                case SERVER_LOAD_IN_PROGRESS:
                    if (listener != null) {
                        listener.removeItem(data);
                    }
                    break;
                case COMPLETE:
                    if (listener != null) {
                        if (data.getErrorType() != ResponseStatus.OK) {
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

        @Override
        public Loader<ShiftOfferDetail> onCreateLoader(int id, Bundle args) {
            // Returning null for another id or a cleared fragment leaves nothing to load;
            // otherwise the new loader is kept so later loadAvailability calls can reuse it.
            if (id != 5 || fragment == null) return null;
            loader = new ShiftOfferDetailLoader(fragment.getActivity(), args);
            return loader;
        }

        @Override
        public void onLoaderReset(Loader<ShiftOfferDetail> loader) {
            if (loader.getId() == 5) {
                if (Log2.isLevelEnabled(Log.DEBUG)) {
                    Log2.logTrace(AvailabilityController.this.getClass().getSimpleName()
                            + "::mShiftLoaderCallback::onLoaderReset");
                }
                // destroyLoader in release can lead here, but release nulls the listener first, so
                // clear() is then skipped.
                if (listener != null) {
                    listener.clear();
                }
            }
        }
    };

    /**
     * refresh and dataChanged start true, so the first reload after invalidate takes the
     * initLoader, restoreState and onContentChanged path.
     */
    public AvailabilityController(Fragment fragment, ListEditListener<ShiftOfferDetail> listener) {
        super(fragment);
        this.listener = listener;
        this.refresh = true;
        this.dataChanged = true;
    }

    public boolean hasListener() {
        return this.listener != null;
    }

    public void loadAvailability(String query, boolean refresh) {
        this.refresh = refresh;

        // Example: stored "Morning" and new "morning" compare equal ignoring case and add nothing;
        // a null query, or no stored query yet, counts as a change.
        dataChanged |= (query == null || this.query == null || query.compareToIgnoreCase(this.query) != 0);
        // A null query falls back to the stored one, so a reload can be asked for without
        // repeating it; a non-null query replaces the stored one.
        if (query == null) {
            query = this.query;
        } else {
            this.query = query;
        }

        if (query != null && fragment != null) {
            Bundle args = SingleEntityLoader.createArgs(query);
            // No loader exists yet, so restartLoader creates one through onCreateLoader.
            if (loader == null) {
                fragment.getLoaderManager().restartLoader(5, args, callback);
            } else if (needsReload) {
                if (dataChanged) {
                    if (this.refresh) {
                        loader = (ShiftOfferDetailLoader) fragment.getLoaderManager().initLoader(5, args, callback);
                        loader.restoreState(args);
                        loader.onContentChanged();
                    } else {
                        loader = (ShiftOfferDetailLoader) fragment.getLoaderManager().restartLoader(5, args, callback);
                    }
                } else {
                    fragment.getLoaderManager().initLoader(5, args, callback);
                }
            } else {
                // Without an invalidate, the existing loader takes the new args and reloads in
                // place.
                loader.restoreArgs(args);
                loader.onContentChanged();
            }
            // Cleared only after a load was started, so an invalidate followed by a call with no
            // query or no fragment stays pending.
            needsReload = false;
        }
    }

    public void setListener(ListEditListener<ShiftOfferDetail> listener) {
        this.listener = listener;
    }

    /**
     * The listener is dropped before destroyLoader so onLoaderReset skips listener.clear();
     * clearFragment also makes later loadAvailability calls do nothing.
     */
    public void release(boolean clearFragment) {
        this.listener = null;
        if (fragment != null) {
            fragment.getLoaderManager().destroyLoader(5);
            this.loader = null;
            if (clearFragment) this.fragment = null;
        }
    }
}
