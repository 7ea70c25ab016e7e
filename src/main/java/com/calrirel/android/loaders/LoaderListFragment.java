/*
 * Provides the shared loading machinery for list fragments: subclasses supply createParameters and
 * createLoader, and this class drives the LoaderManager under loaderId and forwards each result to
 * a ListEditListener. Results arrive through onLoadFinished and handleResult, which keeps the
 * latest in lastResult so a listener attached later can get it replayed. loadData chooses between
 * restarting the loader, re-parameterizing the kept loader, or replaying lastResult. The instance
 * is retained across configuration changes, so loader, lastResult and listener outlive a recreated
 * Activity.
 */
package com.calrirel.android.loaders;

import android.os.Bundle;
import android.util.Log;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.calrirel.android.datamodel2.common.ContentLoader;
import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.network.ResponseStatus;
import com.calrirel.android.ui.callbacks.ListEditListener;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.ui.fragments.LoggingFragment;

/**
 * Base class for list fragments that use loaders to fetch the data.
 */
public abstract class LoaderListFragment<L extends ContentLoader<R>, R extends Result> extends LoggingFragment
    implements LoaderManager.LoaderCallbacks<R> {
  private String cachedTag;
  /**
   * Identifies this fragment's loader in the LoaderManager; onCreateLoader, onLoadFinished and
   * onLoaderReset ignore any other id.
   */
  protected int loaderId;
  /**
   * Stored by loadData before createParameters runs, so subclasses read the current request's
   * value when building arguments.
   */
  protected boolean forceReload;
  /**
   * Latest result delivered by the loader; replays with cacheResult true never overwrite it.
   */
  private R lastResult;
  /**
   * Kept from onCreateLoader so loadData can refresh it in place; nulled by clearListener.
   */
  private L loader;

  protected ListEditListener<R> listener;

  protected abstract L createLoader(Bundle paramBundle);

  protected abstract Bundle createParameters();

  /**
   * Routes a result by status: in-progress statuses remove the item, COMPLETE adds it when the
   * response is OK and otherwise updates it, ERROR updates it, other statuses are ignored.
   * cacheResult marks a replay, e.g. loadData(false, false) while a loader already exists.
   */
  private void handleResult(R result, boolean cacheResult) {
    if (Log2.isLevelEnabled(Log.DEBUG)) {
      Log2
          .logTrace(getLogTag()
              + (cacheResult ? "[CACHE]" : "") + "["
              + (listener == null ? "NO" : "WITH") + "LISTENERS]"
              + " - loader status (" + result.getStatus() + ") : "
              + "response status("
              + result.getErrorType() + ") : "
              + "http(" + result.getRetryCount() + ") : appCode("
              + result.getStatusCode() + ") : "
              + "reason(" + result.getSource() + ")");

    }
    if (!cacheResult)
      lastResult = result;

    switch (result.getStatus()) {
      case IN_PROGRESS:
      case SERVER_LOAD_IN_PROGRESS:
        if (listener != null) {
          listener.removeItem(result);
        }
        break;
      case COMPLETE:

        if (listener != null) {
          // lastResult is the same object as result here, for fresh results because it was just
          // stored and for replays because the replayed value is lastResult.
          if (result.getErrorType() == ResponseStatus.OK)
            listener.addItem(lastResult);
          else
            listener.updateItem(result);
        }
        break;
      case ERROR:
        if (listener != null) {
          listener.updateItem(result);
        }
        break;

      default:
        break;
    }
  }

  protected String buildLogTag() {
    return getClass().getSimpleName() + "("
        + System.identityHashCode(this) + ")";
  }

  protected String getLogTag() {
    if (cachedTag == null) {
      cachedTag = buildLogTag();
    }

    return cachedTag;
  }

  // ////////////////////////////////////
  // UI EVENTS
  // ////////////////////////////////////

  // forceReload == restart the loader whether data is cached or not
  // refreshExisting == pass new parameters to an existing loader and load again;
  //                    otherwise the last result is delivered again
  public void loadData(boolean forceReload, boolean refreshExisting) {
    // While the fragment is not added, returns before touching forceReload or the LoaderManager.
    if (isAdded() == false)
      return;

    this.forceReload = forceReload;
    Bundle args = createParameters();
    // Without forceReload: no loader yet means create one; refreshExisting pushes new arguments
    // into the kept loader and marks its content changed so it loads again; otherwise the last
    // result, if any, is replayed without loading.
    if (!forceReload) {
      if (loader == null)
        getLoaderManager().restartLoader(loaderId, args, this);
      else if (refreshExisting) {
        loader.restoreState(args);
        loader.onContentChanged();
      }
      else if (lastResult != null)
        handleResult(lastResult, true);
    } else
      getLoaderManager().restartLoader(loaderId, args, this);
  }

  /**
   * The base version passes on only the first two flags; RequisitionListFragment overrides this to
   * feed forceRefresh into createParameters.
   */
  public void reloadData(boolean forceReload, boolean refreshExisting, boolean forceRefresh) {
    loadData(forceReload, refreshExisting);
  }

  // //////////////////////////////////////////
  // Loader Events
  // //////////////////////////////////////////

  @Override
  public void onLoadFinished(Loader<R> loader, R result) {
    if (loader.getId() == loaderId)
      handleResult(result, false);
  }

  public void setListener(ListEditListener<R> listener) {
    setListenerWithLoad(listener, true);
  }

  /**
   * With a non-null listener and loadData true, calls reloadData(false, false, false), which
   * creates the loader on first use or replays lastResult to the new listener.
   */
  public void setListenerWithLoad(ListEditListener<R> listener, boolean loadData) {
    if (Log2.isLevelEnabled(Log.DEBUG)) {
      Log2.logTrace(getLogTag()
          + "::setListener id="
          + (listener == null ? "NULL loadData: " + loadData : System.identityHashCode(listener)));
    }

    this.listener = listener;
    if (listener != null && loadData) {
      reloadData(false, false, false);
    }
  }

  /**
   * Destroying the loader and dropping the reference makes the next loadData start a new loader
   * instead of replaying lastResult.
   */
  public void clearListener() {
    listener = null;
    getLoaderManager().destroyLoader(loaderId);
    loader = null;
  }

  @Override
  public Loader<R> onCreateLoader(int id, Bundle args) {
    if (id == loaderId) {
      // Keep a reference to the loader so it can be reused
      loader = createLoader(args);
      return loader;
    }
    // Ids other than loaderId get no loader from this fragment.
    return null;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Retaining the instance keeps loader, lastResult and listener across Activity recreation.
    setRetainInstance(true);
    super.onCreate(savedInstanceState);

    if (Log2.isLevelEnabled(Log.DEBUG))
      Log2.logTrace(getLogTag()
          + "::onCreate loaderId=" + loaderId
          + "; objectId=" + System.identityHashCode(this));
  }

  @Override
  public void onDestroy() {
    if (Log2.isLevelEnabled(Log.DEBUG)) {
      Log2.logTrace(getLogTag() + "::onDestroy id="
          + System.identityHashCode(this));
    }

    super.onDestroy();
  }

  @Override
  public void onResume() {
    super.onResume();
    
    // Reconnects only when a loader was created earlier; initLoader reuses the existing loader for
    // that id and ignores the new arguments, so first loads still come from loadData.
    if (loader != null) {
      Bundle args = createParameters();
      getLoaderManager().initLoader(loaderId, args, this);
    }
  }

  @Override
  public void onLoaderReset(Loader<R> loader) {
    if (loader.getId() == loaderId) {
      if (Log2.isLevelEnabled(Log.DEBUG)) {
        Log2.logTrace(getLogTag() + "::onLoaderReset");
      }

      // The listener's items are cleared because the reset loader's data is no longer available.
      if (listener != null)
        listener.clear();
    }
  }
}
