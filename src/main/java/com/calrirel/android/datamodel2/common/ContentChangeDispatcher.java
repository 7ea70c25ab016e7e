package com.calrirel.android.datamodel2.common;

import android.util.Log;

import com.calrirel.android.logging.Log2;

import java.util.ArrayList;
import java.util.List;

/**
 * Static class that allows clients to configure all loaders awaiting content change notification
 * to pause notifications via {@link #pause()} and resume notifications via {@link #resume()}.
 * <br/>Each invocation of {@link #pause()} must be paired with a corresponding
 * invocation of {@link #resume()}.
 * <br/>All registered loaders must use {@link #notifyContentChanged(com.calrirel.android.datamodel2.common.ContentLoader)}
 * <br/>All loaders which call that method must also call {@link #register(com.calrirel.android.datamodel2.common.ContentLoader)}
 * and {@link #unregister(com.calrirel.android.datamodel2.common.ContentLoader)}
 */
public class ContentChangeDispatcher {
  private static final List<ContentLoader<? extends Result>> loaders = new ArrayList<>();
  /**
   * Nesting count: each pause adds one, and notifications post immediately only while it is 0.
   */
  private static int pauseDepth = 0;

  public static synchronized void pause() {
    pauseDepth++;
  }

  public static synchronized void notifyContentChanged(ContentLoader <? extends Result> loader) {
    if(pauseDepth == 0) {
      if(Log2.isLevelEnabled(Log.VERBOSE)) {
        Log2.logLong(loader.logTag + " immediate postOnContentChange");
      }
      loader.postOnContentChange();
    } else {
      if(Log2.isLevelEnabled(Log.VERBOSE)) {
        Log2.logLong(loader.logTag + " delaying postOnContentChange");
      }
      // Only a flag is set, so many changes while paused collapse into a single post on the final
      // resume.
      loader.contentChangePending = true;
    }
  }

  public static synchronized void register(ContentLoader <? extends Result> loader) {
    // Clearing the flag stops a pending change from an earlier registration being posted later.
    loader.contentChangePending = false;
    loaders.add(loader);
  }

  public static synchronized void resume() {
    pauseDepth--;
    if(pauseDepth == 0) {
      // Only registered loaders receive delayed posts; each flag is cleared before its post.
      for (ContentLoader<? extends Result> loader : loaders) {
        if (loader.contentChangePending) {
          if (Log2.isLevelEnabled(Log.VERBOSE)) {
            Log2.logLong(loader.logTag + " delayed doPostOnContentChange");
          }
          loader.contentChangePending = false;
          loader.postOnContentChange();
        }
      }
    }
  }

  public static synchronized void unregister(ContentLoader <? extends Result> loader) {
    // An unregistered loader keeps no pending flag, so a later register starts clean.
    loader.contentChangePending = false;
    loaders.remove(loader);
  }
}
