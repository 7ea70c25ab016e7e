/*
 * Loads ShiftOfferResult data for an event id, with the sort order and direction read from
 * PmPreferences, and passes each result to a ListEditListener. The loader id comes from the
 * caller, or is 109 when -1 is given. load builds the arguments, then restarts, reattaches or
 * reloads the held loader. It uses the restart argument, whether a loader exists, and the
 * needsReload flag shared with FragmentLoaderController. onCreateLoader records the loader in
 * responseLoader, and the result and reset callbacks act only on that id.
 */
package com.calrirel.android.ui.loaders;

import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.calrirel.android.g.shiftoffer.ShiftOfferDetailLoader;
import com.calrirel.android.g.shiftoffer.ShiftOfferResult;
import com.calrirel.android.datamodel2.common.SortOrder;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.ui.callbacks.ListEditListener;

public class ProgressPresenter extends FragmentLoaderController implements LoaderManager.LoaderCallbacks<ShiftOfferResult> {

    private ListEditListener<ShiftOfferResult> listener;

    private final int loaderId;

    private ShiftOfferDetailLoader responseLoader;

    public ProgressPresenter(Fragment fragment, ListEditListener<ShiftOfferResult> listener, int loaderId) {
        super(fragment);

        // A value of -1 selects the default id 109. Any other value is used as given.
        if (loaderId != -1) this.loaderId = loaderId;
        else this.loaderId = 109;

        this.listener = listener;
    }

    // Reads the saved sort direction for the given sort order; falls back to the by-name direction.
    private static SortOrder sortPreference(ShiftOfferDetailLoader.SortOrder order) {
        // Each sort order reads its own direction key. For example, BY_SCHEDULED_HOURS reads the
        // scheduled-hours key, while any order other than the two named ones, null included, reads
        // the by-name key.
        if (order == ShiftOfferDetailLoader.SortOrder.BY_VOLUNTEER_DATE) {
            return PmPreferences.getSortDirection(PmPreferences.PrefKey.PREF_MGR_SHIFT_OFFER_RESPONSES_SORT_BY_VOLUNTEER_DATE_DIRECTION);
        }
        else if (order == ShiftOfferDetailLoader.SortOrder.BY_SCHEDULED_HOURS) {
            return PmPreferences.getSortDirection(PmPreferences.PrefKey.PREF_MGR_SHIFT_OFFER_RESPONSES_SORT_BY_SCHEDULED_HOURS_DIRECTION);
        }
        else {
            return PmPreferences.getSortDirection(PmPreferences.PrefKey.PREF_MGR_SHIFT_OFFER_RESPONSES_SORT_BY_NAME_DIRECTION);
        }
    }

    public void load(String eventId, boolean restart) {
        // After destroyLoader has released the fragment, load does nothing.
        if (fragment == null) return;

        // The sort order and direction are read on every call, so a preference changed between
        // loads takes effect on the next load.
        ShiftOfferDetailLoader.SortOrder sortOrder = PmPreferences.getShiftOfferResponsesSortOrder();

        SortOrder sortPref = sortPreference(sortOrder);

        // The restart flag is placed in the arguments as well as being used below to choose the
        // LoaderManager call.
        Bundle args = ShiftOfferDetailLoader.createArguments(eventId, sortOrder, sortPref, restart);

        if (responseLoader == null) {
            // responseLoader is not assigned here. onCreateLoader sets it during restartLoader.
            fragment.getLoaderManager().restartLoader(loaderId, args, this);
        }
        else
        {
            // restart takes priority over needsReload. The loader is always discarded and rebuilt
            // from the new args.
            if (restart) {
                fragment.getLoaderManager().restartLoader(loaderId, args, this);
            }
            else if (needsReload) {
                // initLoader reattaches the existing loader and ignores the new args, so the sort
                // preferences read above do not reach it on this path.
                fragment.getLoaderManager().initLoader(loaderId, args, this);
            }
            else {
                // In the default path, the held loader gets the new arguments and reloads in
                // place.
                responseLoader.restoreArgs(args);
                responseLoader.onContentChanged();
            }
        }
        // Reset after every path, including the restart path.
        needsReload = false;
    }

    @Override
    public void onLoadFinished(@NonNull Loader<ShiftOfferResult> loader, ShiftOfferResult result) {
        // Callbacks for other loader ids are ignored.
        if (loader.getId() != loaderId) return;

        if (Log2.isLevelEnabled(Log.DEBUG)) {
            StringBuilder sb = new StringBuilder();

            sb.append(ProgressPresenter.class.getSimpleName()).append(" - ");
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
                // A completed result is added only when its error type is OK. Every other error
                // type updates the item instead.
                switch (result.getErrorType()) {
                    case OK:
                        if (listener != null) listener.addItem(result);
                        break;
                    default:
                        if (listener != null) listener.updateItem(result);
                        break;
                }
                break;
        }
    }

    public void setListener(ListEditListener<ShiftOfferResult> listener) {
        this.listener = listener;
    }

    public void destroyLoader(boolean destroyLaoder)
    {
        listener = null;
        if ((fragment != null) && (destroyLaoder)) {
            fragment.getLoaderManager().destroyLoader(loaderId);
            // Releasing the fragment makes later load calls return early and makes onCreateLoader
            // return null.
            fragment = null;
        }
    }

    @Override
    public Loader<ShiftOfferResult> onCreateLoader(int id, Bundle args) {
        if (id == loaderId) {
            // With no fragment there is no activity to build the loader from, so null is returned.
            if (fragment != null) return responseLoader = new ShiftOfferDetailLoader(fragment.getActivity(), args);
            else return null;
        }
        return null;
    }

    @Override
    public void onLoaderReset(@NonNull Loader<ShiftOfferResult> loader) {
        if (loader.getId() == loaderId) {

            if (Log2.isLevelEnabled(Log.DEBUG)) {
                Log2.logTrace(ProgressPresenter.class.getSimpleName() + "::onLoaderReset");
            }
            // Clears the listener only when this instance's own loader is reset.
            if (listener != null) listener.clear();
        }
    }
}
