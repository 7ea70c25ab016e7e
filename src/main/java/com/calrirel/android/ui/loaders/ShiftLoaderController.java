/*
 * Loads a NotificationList through loader 17 and passes each load status to a ListEditListener.
 * loadNotifications chooses whether to create, restart or reload the loader in place. It bases the
 * choice on the loader field, the resetAll flag and the needsReload flag from the base class. The
 * callback stores the loader it creates so later calls can reuse it.
 */
package com.calrirel.android.ui.loaders;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.calrirel.android.datamodel.notifications.NotificationList;
import com.calrirel.android.datamodel.notifications.NotificationLoader;
import com.calrirel.android.datamodel2.common.RefreshableLoader;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.ui.callbacks.ListEditListener;

/**
 * Controller class to setup loader callbacks and handle a collection response
 */
public class ShiftLoaderController extends FragmentLoaderController {
    /**
     * Assigned in onCreateLoader. While it is null, loadNotifications treats loader 17 as never started.
     */
    private NotificationLoader notificationLoader;

    /**
     * Only the callback reads it, and it is null-checked before every call.
     */
    private ListEditListener<NotificationList> listener;

    /**
     * Callback to update view state after initial data load and subsequent data updates.
     */
    private final LoaderManager.LoaderCallbacks<NotificationList> notificationCallback = new LoaderManager.LoaderCallbacks<NotificationList>() {
        @Override
        public void onLoadFinished(Loader<NotificationList> loader, NotificationList data) {
            // Only loader id 17 is handled.
            if (loader.getId() != 17) return;
            if (Log2.isLevelEnabled(Log.DEBUG)) {
                Log2.logTrace(ShiftLoaderController.this.getClass().getSimpleName()
                        + "::mShiftLoaderCallback - loader status (" + data.getStatus() + ") : response status(" + data.getErrorType()
                        + ") : http(" + data.getRetryCount() + ") : appCode(" + data.getStatusCode() + ") : reason(" + data.getSource() + ")");
            }
            // In-progress removes the item and ERROR updates it. Each case returns, so nothing
            // runs after a handled status.
            switch (data.getStatus()) {
                case IN_PROGRESS:
                case SERVER_LOAD_IN_PROGRESS:
                    if (listener != null) {
                        listener.removeItem(data);
                    }
                    return;
                case ERROR:
                    if (listener != null) {
                        listener.updateItem(data);
                    }
                    return;

                case COMPLETE:
                    // A COMPLETE result is split by error type: OK adds the item, while
                    // NO_CONNECTIVITY, HTTP_ERROR and EXCEPTION update it. Any other error type
                    // makes no listener call.
                    switch (data.getErrorType()) {
                        case OK:
                        if (listener != null) {
                            listener.addItem(data);
                        }
                        return;
                        case NO_CONNECTIVITY:
                        case HTTP_ERROR:
                        case EXCEPTION:
                        if (listener != null) {
                            listener.updateItem(data);
                        }
                        return;
                    }
            }
        }

        @Override
        public Loader<NotificationList> onCreateLoader(int id, Bundle args) {
            if (id != 17 && fragment == null) return null;
            notificationLoader = new NotificationLoader(fragment.getActivity(), args);
            return notificationLoader;
        }

        @Override
        public void onLoaderReset(Loader<NotificationList> loader) {
            // Resetting loader 17 clears the listener's view state.
            if (loader.getId() == 17) {
                if (Log2.isLevelEnabled(Log.DEBUG)) {
                    Log2.logTrace(ShiftLoaderController.this.getClass().getSimpleName()
                            + "::mShiftLoaderCallback::onLoaderReset");
                }
                if (listener != null) {
                    listener.clear();
                }
            }
        }
    };

    /**
     * needsReload starts false from the base class, so the first call's branch depends only on
     * whether the loader exists and on resetAll.
     */
    public ShiftLoaderController(Fragment fragment, ListEditListener<NotificationList> listener) {
        super(fragment);
        this.listener = listener;
    }

    /**
     * resetAll becomes the first createArgs flag; the second flag is always false here.
     */
    public void loadNotifications(boolean resetAll) {
        if (fragment != null) {
            Bundle args = RefreshableLoader.createArgs(resetAll, false);
            LoaderManager manager = fragment.getLoaderManager();
            // With resetAll, restartLoader discards any loader registered under id 17 and creates
            // a new one. Otherwise initLoader reuses such a loader if the LoaderManager still
            // holds one.
            if (notificationLoader == null) {
                if (resetAll) {
                    manager.restartLoader(17, args, notificationCallback);
                } else {
                    manager.initLoader(17, args, notificationCallback);
                }
            } else if (needsReload) {
                manager.restartLoader(17, args, notificationCallback);
            } else {
                // Otherwise the existing loader takes the new args and reloads in place.
                notificationLoader.restoreState(args);
                notificationLoader.onContentChanged();
            }
            // Cleared on every call that has a fragment, so one invalidate affects only the next
            // load.
            needsReload = false;
        }
    }

}
