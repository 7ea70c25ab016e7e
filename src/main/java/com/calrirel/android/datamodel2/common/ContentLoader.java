package com.calrirel.android.datamodel2.common;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.calrirel.android.logging.Log2;

/**
 * Base Loader for use with repositories.
 * Content change notifications are posted via {@link #postOnContentChange()}, which calls
 * {@link #onContentChanged()} through a handler.
 */
abstract public class ContentLoader<R extends Result> extends androidx.loader.content.AsyncTaskLoader<R> {
  protected final Bundle args;
  public final String logTag;
  /**
   * Created once and reused for every post; it logs, then calls onContentChanged() on the handler's thread.
   */
  private final Runnable contentChangedTask;
  /**
   * The no-argument Handler binds to the Looper of the thread that constructs the loader, so
   * posted tasks run there.
   */
  private final Handler handler = new Handler();
  protected R lastResult;
  boolean contentChangePending;

  /**
   * Static and bumped once per construction, so each logTag carries its own number, e.g. the first
   * instance gets "LOADER: [0]".
   */
  private static int instanceCounter = 0;

  protected ContentLoader(Context context, Bundle args) {
    super(context);
    this.contentChangedTask = new Runnable() {
      @Override
      public void run() {
        if(Log2.isLevelEnabled(Log.VERBOSE)) {
          Log2.logLong(logTag + " onContentChanged");
        }
        ContentLoader.this.onContentChanged();
      }
    };
    this.args = args;
    this.logTag = "LOADER: [" + (instanceCounter++) + "]" + getClass().getSimpleName() + "(" + context.getClass().getSimpleName() + ")";
    if(Log2.isLevelEnabled(Log.VERBOSE)) {
      Log2.logLong(logTag + " <init>");
    }
  }

  @Override
  public void deliverResult(R result) {
    // When isReset() is true, a non-null result is released here and is never stored or passed to
    // super.deliverResult.
    if (isReset()) {
      if(Log2.isLevelEnabled(Log.VERBOSE)) {
        Log2.logLong(logTag + " deliverResult(" + result.getStatus() + ", " + result.getSource() + ") -- loader has been reset");
      }
      // An async query came in while the loader is reset.
      // We don't need the result.
      if (result != null) {
        releaseResult(result);
        return;
      }
    }

    // lastResult keeps the latest result even when it is not delivered, so onReset() can release it
    // later.
    R oldResult = lastResult;
    lastResult = result;

    if (isStarted()) {
      if(Log2.isLevelEnabled(Log.VERBOSE)) {
        String status = result != null ? result.getStatus().toString() : null;
        String trigger = result != null ? result.getSource().toString() : null;
        Log2.logLong(logTag + " deliverResult(" + status + ", " + trigger + ")");
      }
      super.deliverResult(result);
    } else {
      if(Log2.isLevelEnabled(Log.VERBOSE)) {
        String status = result != null ? result.getStatus().toString() : null;
        String trigger = result != null ? result.getSource().toString() : null;
        Log2.logLong(logTag + " deliverResult(" + status + ", " + trigger + ") -- loader not started");
      }
    }

    // The old result is released only when a different object replaces it; re-delivering the same
    // instance keeps it alive.
    if (oldResult != null && oldResult != result) {
      releaseResult(oldResult);
    }
  }

  protected void postOnContentChange() {
    if(Log2.isLevelEnabled(Log.VERBOSE)) {
      Log2.logLong(logTag + " doPostOnContentChange");
    }
    // Each call posts the same Runnable again, so several calls queue several runs of onContentChanged().
    this.handler.post(this.contentChangedTask);
  }

  @Override
  public final R loadInBackground() {
    if(Log2.isLevelEnabled(Log.VERBOSE)) {
      Log2.logLong(logTag + " loadInBackground started");
    }
    R result = loadData();
    if(Log2.isLevelEnabled(Log.VERBOSE)) {
      Log2.logLong(logTag + " loadInBackground complete - " + result.getStatus() + ", " + result.getSource());
    }
    return result;
  }
  @Override
  public void onCanceled(R result) {
    // A canceled result never reaches lastResult, so it is released here, after super.onCanceled.
    super.onCanceled(result);

    releaseResult(result);

    if(Log2.isLevelEnabled(Log.VERBOSE)) {
      Log2.logLong(logTag + " onCanceled");
    }
  }

  /**
   * Free any resources associated with a result delivered by this loader.
   */
  protected void releaseResult(R result) {
    if(Log2.isLevelEnabled(Log.VERBOSE)) {
      Log2.logLong(logTag + " onReleaseResults");
    }
  }

  @Override
  protected void onReset() {
    // onStopLoading() runs first; nulling lastResult keeps deliverResult from releasing the same object a second time.
    onStopLoading();

    if (this.lastResult != null) {
      releaseResult(this.lastResult);
      this.lastResult = null;
    }

    if(Log2.isLevelEnabled(Log.VERBOSE)) {
      Log2.logLong(logTag + " onReset");
    }
  }

  @Override
  protected void onStopLoading() {
    cancelLoad();
    if(Log2.isLevelEnabled(Log.VERBOSE)) {
      Log2.logLong(logTag + " onStopLoading");
    }
  }

  /**
   * Derived classes should load and return results from this method.
   * Implementations must return a result and must not return null or throw exceptions.
   * @return A new result instance.
   */
  protected abstract R loadData();

  /**
   * Default does nothing; subclasses override it and call super.
   */
  public void restoreState(Bundle args) {
  }
}
