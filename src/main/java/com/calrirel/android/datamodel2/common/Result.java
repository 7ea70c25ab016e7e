package com.calrirel.android.datamodel2.common;

import com.calrirel.android.network.ResponseStatus;

/** Result from a synchronization operation. */
public class Result
{
  public SyncStatus state;

  public Result(LoadState status, RefreshTrigger source, ResponseStatus errorType, int statusCode, int retryCount) {
    state = new SyncStatus(status, source, errorType, statusCode, retryCount);
  }

  /**
   * Builds a new SyncStatus instance, so this Result does not share the state object of the other
   * one.
   */
  public Result(Result result) {
    this(result.state);
  }

  public Result(SyncStatus state) {
    this.state = new SyncStatus(state);
  }

  public Result(LoadState status, RefreshTrigger source) {
    this.state = new SyncStatus(status, source);
  }

  public Result(LoadState loadState, RefreshResult syncState, RefreshTrigger source) {
    this.state = new SyncStatus(loadState, syncState, source);
  }

  public Result(RefreshResult syncState, RefreshTrigger source) {
    this.state = new SyncStatus(syncState, source);
  }

  /** @return The HTTP status code from the last sync operation. */
  public int getStatusCode() {
    return state.httpCode;
  }

  /** @return The number of transaction retries. */
  public int getRetryCount() {
    return state.retryCount;
  }

  /**
   * getStatus returns the load phase. The field named status holds the ResponseStatus, which
   * getErrorType returns.
   */
  public LoadState getStatus() {
    return state.phase;
  }

  public ResponseStatus getErrorType() {
    return state.status;
  }

  public RefreshTrigger getSource() {
    return state.trigger;
  }

  /**
   * Retry count resets to 0 whatever it was before.
   */
  public void setNotFound() {
    // Replaces the state with an HTTP 404 error, keeping the trigger.
    this.state = new SyncStatus(LoadState.ERROR, state.trigger, ResponseStatus.HTTP_ERROR, 404, 0);
  }
}
