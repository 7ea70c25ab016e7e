/*
 * Sends an offer status update through loader 13, a StatusUpdateLoader built from an offer id, a
 * ShiftOfferResponseStatus and notes, and passes each load status to a DataCallback. Each
 * loadOffers call restarts the loader, dropping any earlier request's result. release detaches the
 * listener and destroys the loader.
 */
package com.calrirel.android.ui.loaders;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.data.shiftoffer.StatusUpdateLoader;
import com.calrirel.android.model.status.ShiftOfferResponseStatus;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.ui.callbacks.DataCallback;

/**
 * Controller class to setup loader callbacks and handle a collection response
 */
public class OfferTypeController {
    private Fragment fragment;
    /**
     * Set in onCreateLoader and nulled in release; nothing else here reads it.
     */
    private StatusUpdateLoader offerLoader;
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
            // Only loader id 13 is handled.
            if (loader.getId() != 13) return;
            if (Log2.isLevelEnabled(Log.DEBUG)) {
                Log2.logTrace(OfferTypeController.this.getClass().getSimpleName()
                        + "::mLoaderCallback - loader status (" + data.getStatus() + ") : response status(" + data.getErrorType()
                        + ") : http(" + data.getRetryCount() + ") : appCode(" + data.getStatusCode() + ") : reason(" + data.getSource() + ")");
            }
            // In-progress statuses go to onItemLoaded, COMPLETE to onItemSaved regardless of error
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
            // Returns null for another id or when release has cleared the fragment.
            if (id != 13 || fragment == null) return null;
            offerLoader = new StatusUpdateLoader(fragment.getActivity(), args);
            return offerLoader;
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
            if (loader.getId() == 13) {
                if (Log2.isLevelEnabled(Log.DEBUG)) {
                    Log2.logTrace(OfferTypeController.this.getClass().getSimpleName()
                            + "::mLoaderCallback::onLoaderReset");
                }
                // Skipped when the reset comes from release, which nulls the listener first.
                if (listener != null) {
                    listener.clear();
                }
            }
        }
    };

    /**
     * No load starts until loadOffers is called.
     */
    public OfferTypeController(Fragment fragment, DataCallback<Result> listener) {
        this.listener = listener;
        this.fragment = fragment;
    }

    public void loadOffers(String offerId, ShiftOfferResponseStatus responseType, String notes) {
        // A null offerId or a cleared fragment makes the call do nothing; responseType and notes
        // go to createArgs as given.
        if (offerId != null && fragment != null) {
            Bundle args = StatusUpdateLoader.createArgs(offerId, responseType, notes);
            LoaderManager manager = fragment.getLoaderManager();
            // restartLoader builds a new loader through onCreateLoader, so each call starts a
            // fresh load with its own args.
            manager.restartLoader(13, args, offerCallback);
        }
    }

    public void setListener(DataCallback<Result> listener) {
        this.listener = listener;
    }

    /**
     * The listener is cleared before destroyLoader(13) so the reset callback skips it; passing
     * true also makes later loadOffers calls do nothing.
     */
    public void release(boolean clearFragment) {
        this.listener = null;
        if (fragment != null) {
            fragment.getLoaderManager().destroyLoader(13);
            this.offerLoader = null;
            if (clearFragment) this.fragment = null;
        }
    }
}
