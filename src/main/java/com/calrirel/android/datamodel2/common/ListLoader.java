package com.calrirel.android.datamodel2.common;

import android.content.Context;
import android.os.Bundle;

import java.util.Collections;
import java.util.List;

/**
 * Abstract Loader for list data, built atop a {@link RefreshableLoader}.
 * Subclasses must define {@link #buildListResult(com.calrirel.android.datamodel2.common.SyncStatus, java.util.List)}
 * and {@link #buildCachedResult(com.calrirel.android.datamodel2.common.SyncStatus)}
 * @param <T> Corresponding list data
 */
abstract public class ListLoader<E extends Entity, S extends Selector, P extends SelectorRepositoryBase<E, S>, T, R extends Result> extends RefreshableLoader<E, S, P, List<T>, R> {
  public ListLoader(Context context, Bundle args, P repository) {
    super(context, args, repository);
  }


  @Override
  protected R buildResult(SyncStatus loadResult, List<T> refreshedData) {
    // Guarantees buildListResult never receives null; a missing list becomes the immutable empty
    // list.
    if(refreshedData == null) {
      refreshedData = Collections.emptyList();
    }
    // Subclasses implement this instead of buildResult, so the null check above always runs first.
    return buildListResult(loadResult, refreshedData);
  }

  /**
   * The same as {@link #buildResult(com.calrirel.android.datamodel2.common.SyncStatus, java.util.List)},
   * and intended as a substitute for it.  This version is somewhat safer because it can never
   * be called with a null list.
   */
  protected abstract R buildListResult(SyncStatus loadResult, List<T> refreshedData);
}
