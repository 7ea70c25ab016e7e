/*
 * Shared base for the roster loaders. It holds the listener and loader id, maps the roster sort
 * order to its saved sort direction, and turns each delivered RosterShiftList into a listener
 * call. Subclasses build args and start their own loader. The callbacks here drop results from any
 * other loader id, and release destroys the loader and lets go of the fragment.
 */
package com.calrirel.android.ui.loaders;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.calrirel.android.roster.RosterShiftList;
import com.calrirel.android.roster2.RosterList;
import com.calrirel.android.datamodel2.common.SortOrder;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.ui.callbacks.ListEditListener;

public abstract class ScheduleLoader extends FragmentLoaderController implements
        LoaderManager.LoaderCallbacks<RosterShiftList> {

    protected final int loaderId;

    private ListEditListener<RosterShiftList> listener;

    protected ScheduleLoader(Fragment fragment, ListEditListener<RosterShiftList> listener, int loaderId) {
        super(fragment);
        this.listener = listener;
        this.loaderId = loaderId;
    }

    /**
     * Picks the direction preference key from the sort order. BY_SHIFT_DATE uses the start-time
     * key, and any order not listed, including null, uses the name key.
     */
    protected static SortOrder getSortDirection(RosterList.SortOrder sortOrder) {
        if (sortOrder == RosterList.SortOrder.BY_SHIFT_DATE) {
            return PmPreferences.getSortDirection(PmPreferences.PrefKey.PREF_MGR_ROSTER_SORT_BY_START_TIME_DIRECTION);
        } else if (sortOrder == RosterList.SortOrder.BY_JOB_CODE) {
            return PmPreferences.getSortDirection(PmPreferences.PrefKey.PREF_MGR_ROSTER_SORT_BY_JOB_CODE_DIRECTION);
        } else if (sortOrder == RosterList.SortOrder.BY_JOB_TITLE) {
            return PmPreferences.getSortDirection(PmPreferences.PrefKey.PREF_MGR_ROSTER_SORT_BY_JOB_TITLE_DIRECTION);
        } else {
            return PmPreferences.getSortDirection(PmPreferences.PrefKey.PREF_MGR_ROSTER_SORT_BY_NAME_DIRECTION);
        }
    }

    @Override
    public void onLoadFinished(Loader<RosterShiftList> loader, RosterShiftList data) {
        if (loader.getId() != loaderId) {
            return;
        }

        // The guard skips building the log string when debug logging is off.
        if (Log2.isLevelEnabled(Log.DEBUG)) {
            Log2.logTrace(getClass().getSimpleName() +
                    " - loader status (" +
                    data.getStatus() + ") : response status(" +
                    data.getErrorType() + ") : http(" + data.getRetryCount() +
                    ") : appCode(" + data.getStatusCode() + ") : reason(" + data.getSource() + ")");
        }

        // Loading statuses remove the item, COMPLETE adds it whatever its error type, and ERROR
        // updates it; other statuses make no call.
        switch (data.getStatus()) {
            case IN_PROGRESS:
            case SERVER_LOAD_IN_PROGRESS:
                if (listener != null) {
                    listener.removeItem(data);
                }
                break;

            case COMPLETE:
                if (listener != null) {
                    listener.addItem(data);
                }
                break;

            case ERROR:
                if (listener != null) {
                    listener.updateItem(data);
                }
                break;
        }
    }

    public void release()
    {
        // Cleared before destroyLoader, so any onLoaderReset raised by the destroy does not reach
        // clear.
        this.listener = null;
        if (fragment != null) {
            fragment.getLoaderManager().destroyLoader(loaderId);
            fragment = null;
        }
    }

    @Override
    public void onLoaderReset(Loader<RosterShiftList> loader) {
        if (loader.getId() != loaderId) {
            return;
        }

        if (Log2.isLevelEnabled(Log.DEBUG)) {
            Log2.logTrace(this.getClass().getSimpleName() + "::onLoaderReset");
        }

        // A reset clears the listener's items, since the loader's data is no longer available.
        if (listener != null) {
            listener.clear();
        }
    }
}
