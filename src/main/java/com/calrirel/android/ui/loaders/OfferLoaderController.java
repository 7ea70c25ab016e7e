/*
 * Submits an offer response through loader 12, a ShiftResponseLoader built from an offer id and
 * notes, and passes each load status to a DataCallback. It keeps its own fragment reference
 * instead of using the invalidate flag of the other controllers. It always restarts the loader, so
 * every call starts a fresh load. release detaches the listener and destroys the loader.
 */
package com.calrirel.android.ui.loaders;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.data.shiftoffer.ShiftResponseLoader;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.ui.callbacks.DataCallback;

/**
 * Controller class to setup loader callbacks and handle a collection response
 */
public class OfferLoaderController {
    private Fragment fragment;
    /**
     * Set in onCreateLoader and nulled in release; loadOffers does not consult it.
     */
    private ShiftResponseLoader offerLoader;
    /**
     * Nulled by release, so every callback checks it before use.
     */
    private DataCallback<Result> listener;


    /**
     * Callback to update view state after initial data load and subsequent data updates.
     */
    private final LoaderManager.LoaderCallbacks<Result> offerCallback = new LoaderManager.LoaderCallbacks<Result>() {
        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            // The callback handles only loader id 12.
            if (loader.getId() != 12) return;
            if (Log2.isLevelEnabled(Log.DEBUG)) {
                Log2.logTrace(OfferLoaderController.this.getClass().getSimpleName()
                        + "::mOfferShiftLoaderCallback - loader status (" + data.getStatus() + ") : response status(" + data.getErrorType()
                        + ") : http(" + data.getRetryCount() + ") : appCode(" + data.getStatusCode() + ") : reason(" + data.getSource() + ")");
            }
            // In-progress statuses go to onItemLoaded, COMPLETE to onItemSaved whatever its error
            // type, and ERROR to onItemDeleted; other statuses make no call.
            switch (data.getStatus()) {
                case IN_PROGRESS:
                case SERVER_LOAD_IN_PROGRESS:
                    if (listener != null) {
                        listener.onItemLoaded(data);
                    }
                    break;
                case COMPLETE:
                    if (listener != null) {
                        listener.onItemSaved(data);
                    }
                    break;
                case ERROR:
                    if (listener != null) {
                        listener.onItemDeleted(data);
                    }
                    break;
            }
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // A null result for another id or a cleared fragment means nothing is loaded.
            if (id != 12 || fragment == null) return null;
            offerLoader = new ShiftResponseLoader(fragment.getActivity(), args);
            return offerLoader;
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
            if (loader.getId() == 12) {
                if (Log2.isLevelEnabled(Log.DEBUG)) {
                    Log2.logTrace(OfferLoaderController.this.getClass().getSimpleName()
                            + "::mLoaderCallback::onLoaderReset");
                }
                // release nulls the listener before destroying the loader, so this clear is
                // skipped on that path.
                if (listener != null) {
                    listener.clear();
                }
            }
        }
    };

    /**
     * Nothing loads until loadOffers is called.
     */
    public OfferLoaderController(Fragment fragment, DataCallback<Result> listener) {
        this.listener = listener;
        this.fragment = fragment;
    }

    /**
     * Each call restarts loader 12 with the new offer and notes, dropping any earlier
     * result. Nothing happens when offerId is null or the fragment has been cleared.
     */
    public void loadOffers(String offerId, String notes) {
        if (offerId != null && fragment != null) {
            Bundle args = ShiftResponseLoader.createArgs(offerId, notes);
            LoaderManager manager = fragment.getLoaderManager();
            manager.restartLoader(12, args, offerCallback);
        }
    }

    /**
     * Swapping the listener sends later results from the running loader to the new one without
     * restarting it.
     */
    public void setListener(DataCallback<Result> listener) {
        this.listener = listener;
    }

    /**
     * The listener is cleared before destroyLoader(12), so the reset callback does not clear it;
     * passing true also makes later loadOffers calls do nothing.
     */
    public void release(boolean clearFragment) {
        this.listener = null;
        if (fragment != null) {
            fragment.getLoaderManager().destroyLoader(12);
            this.offerLoader = null;
            if (clearFragment) this.fragment = null;
        }
    }
}
