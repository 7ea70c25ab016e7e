/*
 * Loads the current user's profile for the PIN screens and decides from a sync status whether to
 * fetch. beginFetch queues a PinLoadTask, which reports back through setPending. Until a status
 * arrives, shouldFetch and getCachedResult use the session's status. Both result builders attach
 * the session's current profile.
 */
package com.calrirel.android.pin;

import android.content.Context;
import android.os.Bundle;

import com.calrirel.android.api.ApiRequestQueue;
import com.calrirel.android.business.MeRepository;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.StaleAwareLoader;
import com.calrirel.android.datamodel2.common.SyncStatus;

public class PinLoader extends StaleAwareLoader<PinResult> {

    private final MeRepository session = MeRepository.getInstance();

    /**
     * This is set by PinLoadTask. null means no fetch has reported yet, and resolvePending then
     * uses the session's status.
     */
    private SyncStatus pendingResult;

    public PinLoader(Context context, Bundle args) {
        super(context, args);
    }

    @Override
    protected void beginFetch() {
        ApiRequestQueue.getInstance().submit(new PinLoadTask(this));
    }

    @Override
    protected PinResult fetchFromServer() {
        // Marks a server load as in progress while still exposing the profile the session already
        // holds.
        return new PinResult(LoadState.SERVER_LOAD_IN_PROGRESS,
                RefreshTrigger.FOREGROUND_LOAD, session.getCurrent());
    }

    @Override
    protected PinResult getCachedResult() {
        return new PinResult(resolvePending(), session.getCurrent());
    }

    protected void notifyUpdate() {
        postOnContentChange();
    }

    @Override
    protected boolean shouldFetch(boolean forceRefresh) {
        SyncStatus pendingResult = resolvePending();

        // This is read before the switch, so getLastUpdate must return a Date even for phases that
        // never use it.
        long lastUpdate = session.getLastUpdate().getTime();

        // Example: with COMPLETE, a last update ten minutes ago and a five-minute threshold,
        // 600000 >= 300000, so a fetch runs. ERROR fetches only when forced, INITIAL always
        // fetches, and any other phase never does.
        switch (pendingResult.phase) {
            case ERROR:
                return forceRefresh;
            case COMPLETE:
                return System.currentTimeMillis() - lastUpdate >= getStaleThresholdMs();
            case INITIAL:
                return true;
            default:
                return false;
        }
    }

    private SyncStatus resolvePending() {
        // If no pending result has been set, fall back to the session's status
        return pendingResult == null ? session.getStatus() : pendingResult;
    }

    /**
     * Stores the status, or clears it with null, and then posts a content change through
     * notifyUpdate.
     */
    public void setPending(SyncStatus pending) {
        this.pendingResult = pending;
        notifyUpdate();
    }

    // Arguments
    private static final String ARG_ID = "id";

    public String getArgumentId() {
        // Gives null if the arguments were not built by createArguments or lack the id key.
        return args.getString(ARG_ID);
    }

    /**
     * Builds the arguments that getArgumentId reads back.
     */
    public static Bundle createArguments(String id) {
        Bundle args = new Bundle();

        args.putString(ARG_ID, id);

        return args;
    }
}
