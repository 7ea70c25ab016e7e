/*
 * Drives a data load made of one primary sync and, when the cached profile lacks business units, a
 * follow-up RefreshTask. The primary is chosen once per instance. It is a ForegroundSyncTask if
 * AppStateStore says user data was fetched, otherwise a BackgroundSyncTask. It is kept so that
 * later attemptLogin calls skip a completed primary. After the syncs it dispatches unprocessed
 * notifications and notifies observers on the background queue. Stop conditions and the status
 * result come from the child syncs.
 */
package com.calrirel.android.login;

import com.calrirel.android.api.BackgroundQueue;
import com.calrirel.android.http.request.RequestState;
import com.calrirel.android.network.ResponseStatus;
import com.calrirel.android.datamodel.notifications.NotificationRecord;
import com.calrirel.android.datamodel.notifications.NotificationRepository;
import com.calrirel.android.datamodel2.common.LoadReason;
import com.calrirel.android.datamodel2.common.RefreshResult;
import com.calrirel.android.appstate.AppStateStore;
import com.calrirel.android.notifications2.NotificationDispatcher;

import java.util.List;

public class FeedSyncTask extends LoginStateHolder {
    /**
     * Defaults to FOREGROUND_LOAD and is handed to both child syncs.
     */
    private final LoadReason trigger;
    /**
     * Null unless the primary finished with OK and then failed its cache check.
     */
    private RefreshTask refreshSync;
    private SyncState primarySync;

    public FeedSyncTask() {
        this(LoadReason.FOREGROUND_LOAD);
    }

    public FeedSyncTask(LoadReason reason) {
        trigger = reason;
    }

    private void notifyDataChanged() {
        // Runs notifyChanged on the background queue rather than on the calling thread.
        BackgroundQueue.backgroundQueue.post(new Runnable() {
            @Override
            public void run() {
                notifyChanged();
            }
        });
    }

    @Override
    public void onAppUpdateRequired() {
        if (primarySync != null) {
            primarySync.onAppUpdateRequired();
        }

        if (refreshSync != null) {
            refreshSync.onAppUpdateRequired();
        }
    }

    @Override
    public LoginOutcome attemptLogin(RequestState caller) {
        SyncHandle handle = delegate.get();

        // If previous request was done, check it's status when processing is done.
        if (handle != null && handle.isDone()) {
            notifyDataChanged();

            // A finished handle short-circuits the whole sync. Only NO_CONNECTIVITY is passed on;
            // any other status counts as COMPLETE.
            if (handle.getResponse().status == ResponseStatus.NO_CONNECTIVITY) {
                return LoginOutcome.NO_CONNECTIVITY;
            } else {
                return LoginOutcome.COMPLETE;
            }
        }

        LoginOutcome outcome = LoginOutcome.COMPLETE;

        // Chosen only once. Later calls keep the same primary even if the fetched flag changes.
        if (primarySync == null) {
            if (AppStateStore.getInstance().isUserDataFetched()) {
                primarySync = new ForegroundSyncTask(trigger);
            } else {
                primarySync = new BackgroundSyncTask(trigger);
            }
        }

        // A completed primary is not run again, so a later call goes straight to the refresh step.
        if (!primarySync.isCompleted()) {
            outcome = primarySync.attemptLogin(null);

            if (handleOutcome(outcome)) {
                return outcome;
            }

            // A non-OK primary stops here after notifying observers directly, and no refresh task
            // is created.
            if (primarySync.getStatus() != ResponseStatus.OK) {
                notifyChanged();
                return outcome;
            }

            // Check for and queue a secondary task to refresh the profile data if necessary.
            if (!primarySync.isCacheValid()) {
                refreshSync = new RefreshTask(trigger);
            }
        }

        if (refreshSync != null) {
            // Runs on every call while a refresh task exists, including calls after the primary
            // has completed.
            LoginOutcome refreshOutcome = refreshSync.attemptLogin(null);

            if (handleOutcome(refreshOutcome)) {
                return refreshOutcome;
            }
        }

        // Dispatch notifications that are still unprocessed so they are not lost.
        List<NotificationRecord> events = NotificationRepository.getInstance().takeUnprocessed();

        if (!events.isEmpty()) {
            NotificationDispatcher.getInstance().dispatchNotifications(events);
        }

        // The outcome is the primary's, or COMPLETE when the primary had already completed before
        // this call.
        notifyDataChanged();
        return outcome;
    }

    /**
     * primarySync is null until attemptLogin has run, so call this only afterwards.
     */
    public ResponseStatus getForegroundStatus() {
        return primarySync.getStatus();
    }

    @Override
    protected boolean isStoppedByFailure() {
        // Break if we can't contact the server,
        // or if we're not authorized.

        if (primarySync.isCompleted()) {
            ResponseStatus status = primarySync.getResponse().status;
            // Stops on lost connectivity or an HTTP 403 from the primary. The refresh task's
            // result is not checked here.
            return status == ResponseStatus.NO_CONNECTIVITY || primarySync.getStatusCode() == 403;
        } else {
            return false;
        }
    }

    @Override
    protected RefreshResult createStatus() {
        // When a refresh task was created its result is used, so its status replaces the
        // primary's.
        return refreshSync != null ? refreshSync.getResponse() : primarySync.getResponse();
    }
}
