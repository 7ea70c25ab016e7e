/*
 * A Result that also carries a list of items. Constructors without a list use the immutable empty
 * list, so items is never null when they are used.
 */
package com.calrirel.android.datamodel2.common;

import com.calrirel.android.network.ResponseStatus;

import java.util.Collections;
import java.util.List;

/**
 * Version of {@link Result} that holds a list of entities.  See that class's documenatation.
 */
public class ListResult<T> extends Result {
  public final List<T> items;

  public List<T> getItems() {
    return items;
  }

  public ListResult(SyncStatus syncStatus) {
    super(syncStatus);
    items = Collections.emptyList();
  }

  /**
   * Wraps the load state and trigger in a SyncStatus and delegates to the constructor that takes a
   * SyncStatus and a list.
   */
  public ListResult(LoadState loadState, RefreshTrigger trigger, List<T> items) {
    this(new SyncStatus(loadState, trigger),items);
  }

  public ListResult(LoadState loadState, RefreshTrigger trigger) {
    this(loadState, trigger, Collections.<T>emptyList());
  }

  public ListResult(LoadState loadState, RefreshTrigger trigger, ResponseStatus errorCode, int httpCode, int appCode) {
    super(loadState, trigger, errorCode, httpCode, appCode);
    items = Collections.emptyList();
  }

  /**
   * Stores the given list as is, so a null list here leaves items null.
   */
  public ListResult(RefreshResult refreshResult, RefreshTrigger trigger, List<T> items) {
    super(refreshResult, trigger);
    this.items = items;
  }

  public ListResult(SyncStatus syncStatus, List<T> items) {
    super(syncStatus);
    this.items = items;
  }
}
