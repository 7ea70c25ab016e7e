/*
 * Loads one item by the id passed in its arguments, preferring a locally cached copy.
 * StaleAwareLoader's loadData calls shouldFetch, which reads the cache into cached and decides
 * whether a server fetch is needed; otherwise getCachedResult wraps the stored status. Server,
 * error and local callbacks later update or delete the cached row, remember the last refresh
 * result and post a content change so the loader reloads.
 */
package com.calrirel.android.datamodel2.common;

import android.content.Context;
import android.os.Bundle;

import com.calrirel.android.network.ResponseStatus;

import java.net.HttpURLConnection;
import java.util.Date;

/**
 * <p>
 * Loader for a single item identified by its id, backed by a cached copy.
 * 
 * @param <E> cached item type
 * @param <R> result type
 */
public abstract class ItemLoader<E extends TimedEntity, R extends Result> extends StaleAwareLoader<R> {

    protected static final String ARG_ID = "id";
    protected static final SyncStatus serverLoadingResult = new SyncStatus(LoadState.SERVER_LOAD_IN_PROGRESS,
            RefreshTrigger.FOREGROUND_ACTION, ResponseStatus.OK, HttpURLConnection.HTTP_OK, 0);
    /**
     * Fallback status used when there is neither a cached item nor a remembered refresh result,
     * reporting a not-found HTTP error.
     */
    protected static final SyncStatus errorResult = new SyncStatus(LoadState.ERROR, RefreshTrigger.FOREGROUND_ACTION,
            ResponseStatus.HTTP_ERROR, HttpURLConnection.HTTP_NOT_FOUND, 0);

    protected final String itemId;
    protected E cached;
    protected RefreshResult lastRefreshResult;

    protected ItemLoader(Context context, Bundle args) {
        super(context, args);
        // createArgs stores the id under ARG_ID, which is where this constructor reads it back.
        itemId = args.getString(ARG_ID);
    }

    public static Bundle createArgs(String id) {
        Bundle args = new Bundle();
        args.putString(ARG_ID, id);
        return args;
    }

    abstract protected E readCached(String id);

    abstract protected void storeCached(E result);

    abstract protected void updateCached(E result);

    abstract protected void deleteCached(String id);

    abstract protected R wrapResult(SyncStatus result);

    @Override
    protected R getCachedResult() {
        SyncStatus result;
        // Status comes from the cached item first, then from the last refresh result, and only
        // then from errorResult.
        if (cached != null) {
            result = cached.status;
        } else {
            if (lastRefreshResult != null) {
                result = new SyncStatus(lastRefreshResult, RefreshTrigger.FOREGROUND_ACTION);
            } else {
                result = errorResult;
            }
        }
        return wrapResult(result);
    }

    @Override
    protected boolean shouldFetch(boolean doForce) {
        cached = readCached(itemId);
        return shouldFetchItem(doForce, cached);
    }

    /** Returns true when the item should be fetched from the server */
    protected boolean shouldFetchItem(boolean doForce, E item) {
        boolean doFetch = doForce;
        if (item != null) {
            LoadState state = item.status.phase;
            switch (state) {
                case COMPLETE:
                    if (doFetch) {
                        // Example: with a five minute threshold, a forced request for an item
                        // completed two minutes ago is dropped, while one completed ten minutes
                        // ago still fetches; an unforced request never fetches a completed item.
                        long age = System.currentTimeMillis() - item.timestamp.getTime();
                        if (age < getStaleThresholdMs()) {
                            doFetch = false;
                        }
                    }
                    break;
                // A load already underway suppresses even a forced fetch; INITIAL, ERROR and a
                // missing item keep the caller's doForce.
                case IN_PROGRESS:
                case SERVER_LOAD_IN_PROGRESS:
                    doFetch = false;
                    break;
                default:
                    break;
            }
        }
        return doFetch;
    }

    protected void notifyLoaded() {
        postOnContentChange();
    }

    public void onServerResponse(RefreshResult result) {
        // Recorded before any branch, for getCachedResult's fallback.
        lastRefreshResult = result;
        if (result.status == ResponseStatus.OK) {
            // Only update when a cached record is loaded
            if (cached != null) {
                cached.timestamp = new Date();
                cached.status = new SyncStatus(result, RefreshTrigger.FOREGROUND_ACTION);
                storeCached(cached);
            }
        } else if (result.status == ResponseStatus.HTTP_ERROR && result.httpCode == HttpURLConnection.HTTP_NOT_FOUND) {
            deleteCached(itemId);
        }
        notifyLoaded();

    }

    /**
     * Marks the cached item as failed when one is loaded; always notifies.
     */
    public void onErrorResponse() {
        if (cached != null) {
            cached.timestamp = new Date();
            cached.status = new SyncStatus(LoadState.ERROR, RefreshTrigger.FOREGROUND_ACTION);
            updateCached(cached);
        }
        notifyLoaded();
    }

    /**
     * Also requires a loaded cached item. Keeping lastRefreshResult lets getCachedResult report this
     * result if the cache is later empty.
     */
    protected void onLocalResult(RefreshResult result) {
        lastRefreshResult = result;
        cached.timestamp = new Date();
        cached.status = new SyncStatus(result, RefreshTrigger.FOREGROUND_ACTION);
        updateCached(cached);
        notifyLoaded();
    }
}
