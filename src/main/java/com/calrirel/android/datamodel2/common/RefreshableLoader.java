package com.calrirel.android.datamodel2.common;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.calrirel.android.logging.Log2;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base loader that manages refresh state in a background thread. Derived classes provide
 * a current selector and a repository.
 *
 * @param <E> Internal data
 * @param <V> Exposed data
 */
abstract public class RefreshableLoader<E extends Entity, S extends Selector, P extends SelectorRepositoryBase<E, S>, V, R extends Result> extends RepositoryLoader2<E, S, P, R> {
  /**
   * The initial true is always overwritten in the constructor; getAndSet in needsRefresh lets
   * exactly one load consume a request.
   */
  private final AtomicBoolean refreshRequested = new AtomicBoolean(true);
  protected boolean firstLoad = true;
  private boolean localRequest = false;

  /**
   * Create a new loader with specified initialization.
   */
  protected RefreshableLoader(Context context, Bundle args, P repository) {
    super(context, repository, args);
    // args must be non-null; a missing "refresh" or "local_request" key reads as false.
    refreshRequested.set(args.getBoolean("refresh"));
    localRequest = args.getBoolean("local_request", false);
  }

  /**
   * Creates arguments for use with sub-class constructors
   * @param refresh If this loader will be requesting a repository refresh (Source -> DB) when it starts
   * @param local If this loader should not force a server refresh outside the requested refresh (if there is one)
   * @return Constructed arguments
   */
  public static Bundle createArgs(boolean refresh, boolean local) {
    Bundle bundle = new Bundle();
    bundle.putBoolean("refresh", refresh);
    bundle.putBoolean("local_request", local);
    return bundle;
  }

  @Override
  public R loadData() {
    // The repository lock covers the refresh and the result build, and is released in finally even
    // when either throws.
    repository.lockLogged(this, "doLoadInBackground");
    try {
      // Get the new data
      boolean loadedPreviously = firstLoad;
      firstLoad = false;
      boolean needsForcedRefresh = needsRefresh();
      if (needsForcedRefresh) {
        // This clears the field, so a forced refresh ends local mode for the rest of this loader's
        // life.
        localRequest = false;  // Ensure the load actually happens.
      }
      // Example: first load with localRequest false gives isLocal true; every later load gives
      // false; a local request always gives false.
      boolean isLocal = !localRequest && loadedPreviously;
      SyncStatus loadResult = repository.refreshIfNeeded(needsForcedRefresh, isLocal, LoadReason.FOREGROUND_LOAD, logTag);

      // Convert error to successful local loads, when requested.
      if (localRequest && loadResult.phase == LoadState.ERROR) {
        loadResult = new SyncStatus(LoadState.COMPLETE, loadResult.trigger);
      }
      // With no data loaded, convertResult receives null data; otherwise the cached result is built.
      return !repository.isDataLoaded()
          ? convertResult(loadResult, null)
          : buildCachedResult(loadResult);
    } finally {
      repository.unlockLogged(this, "doLoadInBackground");
    }
  }

  @Override
  public void restoreState(Bundle inState) {
    super.restoreState(inState);
    // Re-arms the refresh request from saved state; a missing key reads as false.
    refreshRequested.set(inState.getBoolean("refresh"));
  }

  @Override
  protected void onObserverRegistered() {
    super.onObserverRegistered();
    repository.addObserver(this);
  }

  @Override
  protected void onObserverUnregistered() {
    // Removed before super runs, the reverse of the order in onObserverRegistered.
    repository.removeObserver(this);
    super.onObserverUnregistered();
  }

  /**
   * Determines if a refresh was explicitly requested, clearing the request.
   *
   * @return True if a refresh was requested
   */
  protected boolean needsRefresh() {
    boolean refreshRequested = this.refreshRequested.getAndSet(false);
    if (refreshRequested) {
      if (Log2.isLevelEnabled(Log.VERBOSE)) {
        Log2.logLong(logTag + " needRefresh because it was explicitly requested");
      }
      return true;
    }
    return false;
  }

  /**
   * Builds an execution result from the provided sync status reflecting the result of an actual
   * foreground load via load reason {@link LoadReason#FOREGROUND_LOAD}, along with the data
   * from that load.
   * @param loadResult Connectivity status of the load
   * @param refreshedData The loaded data
   * @return A build result
   */
  protected abstract R buildResult(SyncStatus loadResult, V refreshedData);

  /**
   * Builds the result of a load that left no data. ListBasedLoader overrides it to hand
   * buildResult an empty list instead.
   */
  protected R convertResult(SyncStatus loadResult, V refreshedData) {
    return buildResult(loadResult, refreshedData);
  }

  /**
   * Builds an execution result from the provided sync status, assuming data has previously been
   * loaded from the cache.
   * @param cachedLoadResult Connectivity status of the load using pre-cached information
   * @return A built result
   */
  protected abstract R buildCachedResult(SyncStatus cachedLoadResult);
}
