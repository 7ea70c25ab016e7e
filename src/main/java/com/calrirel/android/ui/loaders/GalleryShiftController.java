/*
 * Runs two chained loaders for a fragment. Loader 7 loads ShiftOfferListData with args built from
 * the show-shift-offers preference. When it completes, its callback calls loadShifts with the
 * stored query and refresh flag to start loader 8, which loads a RosterLoadResult for that query.
 * loadGalleryShifts is the entry point for a full load, while loadShifts can also be called on its
 * own. Both paths share the query, refresh and dataChanged fields and the base class needsReload
 * flag, which only loadShifts clears. Both callbacks report to the same SectionFilterListener, and
 * release destroys both loaders.
 */
package com.calrirel.android.ui.loaders;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.calrirel.android.datamodel2.common.SingleEntityLoader;
import com.calrirel.android.roster3.RosterLoadResult;
import com.calrirel.android.roster3.RosterLoader;
import com.calrirel.android.roster3.IncludeOffersLoaderBase;
import com.calrirel.android.roster3.ShiftOfferListLoader;
import com.calrirel.android.roster3.ShiftOfferListData;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.network.ResponseStatus;
import com.calrirel.android.ui.callbacks.SectionFilterListener;

/**
 * Controller class to setup loader callbacks and handle a collection response
 */
public class GalleryShiftController extends FragmentLoaderController {
    /**
     * Set in onCreateLoader for id 7; while null, loadGalleryShifts starts loader 7 with
     * restartLoader.
     */
    private ShiftOfferListLoader galleryLoader;
    /**
     * Set in onCreateLoader for id 8; null means loadShifts has not yet created loader 8.
     */
    private RosterLoader shiftLoader;
    private SectionFilterListener listener;
    /**
     * Shared by both load methods; the gallery callback passes it back into loadShifts.
     */
    private String query;
    private boolean refresh;
    private boolean dataChanged;
    /**
     * Seeded from the preference at construction. loadGalleryShifts compares the current
     * preference with it to detect a toggle, then stores the new value.
     */
    private boolean showShiftOffers = PmPreferences.getBooleanPref(PmPreferences.PrefKey.PREF_EMP_SCHEDULE_SHOW_SHIFT_OFFERS);

    /**
     * Callback to update view state after initial data load and subsequent data updates.
     */
    private final LoaderManager.LoaderCallbacks<ShiftOfferListData> galleryCallback = new LoaderManager.LoaderCallbacks<ShiftOfferListData>() {
        @Override
        public void onLoadFinished(Loader<ShiftOfferListData> loader, ShiftOfferListData data) {
            // Results are dropped when the id is not 7 or the fragment was cleared, which also
            // stops the follow-on roster load.
            if (loader.getId() != 7 || fragment == null) return;
            if (Log2.isLevelEnabled(Log.DEBUG)) {
                Log2.logTrace(GalleryShiftController.this.getClass().getSimpleName()
                        + "::mGalleryLoaderCallback - loader status (" + data.getStatus() + ") : response status(" + data.getErrorType()
                        + ") : http(" + data.getRetryCount() + ") : appCode(" + data.getStatusCode() + ") : reason(" + data.getSource() + ")");
            }
            // Only COMPLETE and ERROR are handled, so in-progress statuses make no listener call.
            // COMPLETE reports onSettingsChanged for a non-OK error type and onSettingsReset for
            // OK.
            switch (data.getStatus()) {
                case COMPLETE:
                    if (listener != null) {
                        if (data.getErrorType() != ResponseStatus.OK) {
                            listener.onSettingsChanged(data);
                        } else {
                            listener.onSettingsReset(data);
                        }
                    }
                    // Runs after either COMPLETE outcome, so a non-OK gallery result still
                    // triggers the roster load, while ERROR does not. The stored query is passed,
                    // so loadShifts finds it equal to itself and keeps dataChanged as
                    // loadGalleryShifts set it.
                    loadShifts(query, refresh);
                    break;
                case ERROR:
                    if (listener != null) {
                        listener.onSettingsChanged(data);
                    }
                    break;
            }
        }

        @Override
        public Loader<ShiftOfferListData> onCreateLoader(int id, Bundle args) {
            if (id != 7) return null;
            // The created loader is kept so later loadGalleryShifts calls can reuse or reload it.
            galleryLoader = new ShiftOfferListLoader(fragment.getActivity(), args);
            return galleryLoader;
        }

        @Override
        public void onLoaderReset(Loader<ShiftOfferListData> loader) {
            if (loader.getId() == 7) {
                if (Log2.isLevelEnabled(Log.DEBUG)) {
                    Log2.logTrace(GalleryShiftController.this.getClass().getSimpleName()
                            + "::mGalleryLoaderCallback::onLoaderReset");
                }
                // Both callbacks clear the same listener on reset, so resetting either loader
                // clears the shared view state.
                if (listener != null) {
                    listener.clear();
                }
            }
        }
    };
    /**
     * Callback to update view state after initial data load and subsequent data updates.
     */
    private final LoaderManager.LoaderCallbacks<RosterLoadResult> shiftCallback = new LoaderManager.LoaderCallbacks<RosterLoadResult>() {
        @Override
        public void onLoadFinished(Loader<RosterLoadResult> loader, RosterLoadResult data) {
            // The roster callback handles only id 8.
            if (loader.getId() != 8) return;
            if (Log2.isLevelEnabled(Log.DEBUG)) {
                Log2.logTrace(GalleryShiftController.this.getClass().getSimpleName()
                        + "::mShiftLoaderCallback - loader status (" + data.getStatus() + ") : response status(" + data.getErrorType()
                        + ") : http(" + data.getRetryCount() + ") : appCode(" + data.getStatusCode() + ") : reason(" + data.getSource() + ")");
            }
            // In-progress removes the filter, COMPLETE with OK adds it, and COMPLETE with another
            // error type or ERROR updates it.
            switch (data.getStatus()) {
                case IN_PROGRESS:
                case SERVER_LOAD_IN_PROGRESS:
                    if (listener != null) {
                        listener.onFilterRemoved(data);
                    }
                    break;
                case COMPLETE:
                    if (listener != null) {
                        if (data.getErrorType() != ResponseStatus.OK) {
                            listener.onFilterUpdated(data);
                        } else {
                            listener.onFilterAdded(data);
                        }
                    }
                    break;
                case ERROR:
                    if (listener != null) {
                        listener.onFilterUpdated(data);
                    }
                    break;
            }
        }

        @Override
        public Loader<RosterLoadResult> onCreateLoader(int id, Bundle args) {
            // Returns null for another id or a cleared fragment; otherwise the loader is stored
            // for reuse by loadShifts.
            if (id != 8 || fragment == null) return null;
            shiftLoader = new RosterLoader(fragment.getActivity(), args);
            return shiftLoader;
        }

        @Override
        public void onLoaderReset(Loader<RosterLoadResult> loader) {
            if (loader.getId() == 8) {
                if (Log2.isLevelEnabled(Log.DEBUG)) {
                    Log2.logTrace(GalleryShiftController.this.getClass().getSimpleName()
                            + "::mShiftLoaderCallback::onLoaderReset");
                }
                if (listener != null) {
                    listener.clear();
                }
            }
        }
    };

    /**
     * refresh and dataChanged start true, matching a first load with nothing cached.
     */
    public GalleryShiftController(Fragment fragment, SectionFilterListener listener) {
        super(fragment);
        this.listener = listener;
        this.refresh = true;
        this.dataChanged = true;
    }

    public boolean hasListener() {
        return this.listener != null;
    }

    /**
     * refresh is stored here because the roster load that follows reads the field when loader 7
     * completes.
     */
    public void loadGalleryShifts(String query, boolean refresh) {
        this.refresh = refresh;
        // A null query or a cleared fragment starts nothing and leaves every field except refresh
        // untouched.
        if (fragment != null && query != null) {
            boolean showShiftOffers = PmPreferences.getBooleanPref(PmPreferences.PrefKey.PREF_EMP_SCHEDULE_SHOW_SHIFT_OFFERS);
            // Assigned rather than ORed, so each call recomputes it. Example: the same query
            // "week" with an unchanged preference gives false, while flipping the preference or
            // passing "month" gives true. The value then carries into loadShifts, which ORs onto
            // it.
            dataChanged = (showShiftOffers != this.showShiftOffers || (this.query == null || query.compareToIgnoreCase(this.query) != 0));
            this.query = query;
            this.showShiftOffers = showShiftOffers;
            // Loader 7 args carry only the preference flag; the query is used by loader 8.
            Bundle args = IncludeOffersLoaderBase.createArgs(showShiftOffers);
            // First load: restartLoader creates loader 7 through onCreateLoader.
            if (galleryLoader == null) {
                fragment.getLoaderManager().restartLoader(7, args, galleryCallback);
            } else if (needsReload) {
                if (dataChanged) {
                    // initLoader returns the existing loader, which takes the new args and is told
                    // its content changed; without refresh, restartLoader replaces it with a new
                    // one.
                    if (this.refresh) {
                        galleryLoader = (ShiftOfferListLoader) fragment.getLoaderManager().initLoader(7, args, galleryCallback);
                        galleryLoader.restoreState(args);
                        galleryLoader.onContentChanged();
                    } else {
                        galleryLoader = (ShiftOfferListLoader) fragment.getLoaderManager().restartLoader(7, args, galleryCallback);
                    }
                } else {
                    // Nothing changed, so initLoader reattaches the existing loader to the
                    // callback.
                    galleryLoader = (ShiftOfferListLoader) fragment.getLoaderManager().initLoader(7, args, galleryCallback);
                }
            } else {
                // Without an invalidate, the existing loader takes the new args and reloads in
                // place.
                galleryLoader.restoreState(args);
                galleryLoader.onContentChanged();
            }
        }
    }

    public void loadShifts(String query, boolean refresh) {
        this.refresh = refresh;
        // ORed onto the value from loadGalleryShifts, so a change found there survives; a null
        // query or no stored query also counts as a change.
        dataChanged |= (query == null || this.query == null) || (query.compareToIgnoreCase(this.query) != 0);
        // A null query reuses the stored one; a non-null query replaces it.
        if (query == null) {
            query = this.query;
        } else {
            this.query = query;
        }
        if (query != null && fragment != null) {
            Bundle args = SingleEntityLoader.createArgs(query);
            // No roster loader yet, so restartLoader creates one.
            if (shiftLoader == null) {
                fragment.getLoaderManager().restartLoader(8, args, shiftCallback);
            } else if (needsReload) {
                if (dataChanged) {
                    if (this.refresh) {
                        shiftLoader = (RosterLoader) fragment.getLoaderManager().initLoader(8, args, shiftCallback);
                        shiftLoader.restoreState(args);
                        shiftLoader.onContentChanged();
                    } else {
                        shiftLoader = (RosterLoader) fragment.getLoaderManager().restartLoader(8, args, shiftCallback);
                    }
                } else {
                    shiftLoader = (RosterLoader) fragment.getLoaderManager().initLoader(8, args, shiftCallback);
                }
            } else {
                // Unlike loader 7, a call without an invalidate replaces loader 8 through
                // restartLoader instead of reloading it in place.
                shiftLoader = (RosterLoader) fragment.getLoaderManager().restartLoader(8, args, shiftCallback);
            }
            // Clears the invalidate for both loaders, since loadGalleryShifts leaves it set.
            needsReload = false;
        }
    }

    public void setListener(SectionFilterListener listener) {
        this.listener = listener;
    }

    /**
     * The listener is nulled first, so the reset callbacks from destroying loaders 7 and 8 skip
     * clear(); clearFragment makes both load methods do nothing afterwards.
     */
    public void release(boolean clearFragment) {
        this.listener = null;
        if (fragment != null) {
            fragment.getLoaderManager().destroyLoader(7);
            fragment.getLoaderManager().destroyLoader(8);
            this.galleryLoader = null;
            this.shiftLoader = null;
            if (clearFragment) this.fragment = null;
        }
    }
}
