/*
 * Holds a mutable copy of a record's fill status, response codes, source and dirty flag, taken
 * from a CachedRecord or another snapshot. The mark methods then move it between the cleared,
 * filled, conflict and error states.
 */
package com.calrirel.android.datamodel2.common;

import com.calrirel.android.network.ResponseStatus;

/**
 * Captures the current status of repository data, and the source of that data, along with
 * its error state.
 */
public class StatusSnapshot {
  public FillStatus status;
  public ResponseStatus errorCode;
  public int httpCode;
  public int appCode;
  public RefreshTrigger source;
  public boolean dirty;

  /**
   * Captures the current status of a {@link CachedRecord}
   */
  public StatusSnapshot(CachedRecord cachedRecord) {
    // Maps the record's RepositoryStatus onto FillStatus. CONFLICT is reached only through
    // markConflict, and a null state throws NullPointerException at the switch.
    switch (cachedRecord.state) {
      case CLEARED:
        status = FillStatus.CLEARED;
        break;
      case ERROR:
        status = FillStatus.ERROR;
        break;
      case FILLED:
        status = FillStatus.FILLED;
        break;
    }
    errorCode = cachedRecord.errorCode;
    httpCode = cachedRecord.httpCode;
    appCode = cachedRecord.appCode;
    source = cachedRecord.source;
    dirty = cachedRecord.dirty;
  }

  /**
   * Copies every field, so later changes to this copy leave the source snapshot unchanged.
   */
  public StatusSnapshot(StatusSnapshot overriddenSnapshot) {
    status = overriddenSnapshot.status;
    errorCode = overriddenSnapshot.errorCode;
    httpCode = overriddenSnapshot.httpCode;
    appCode = overriddenSnapshot.appCode;
    source = overriddenSnapshot.source;
    dirty = overriddenSnapshot.dirty;
  }

  private void markOk(RefreshTrigger source){
    errorCode = ResponseStatus.OK;
    httpCode = 200;
    appCode = 0;
    this.source = source;
  }

  public void clear() {
    status = FillStatus.CLEARED;
    markOk(RefreshTrigger.FROM_DB);
    dirty = true;
  }

  /**
   * As in markError, the app code takes the result's retry count, and only the status value
   * differs.
   */
  public void markConflict(RefreshResult refreshResult, RefreshTrigger source) {
    status = FillStatus.CONFLICT;
    this.source = source;
    errorCode = refreshResult.status;
    httpCode = refreshResult.httpCode;
    appCode = refreshResult.retryCount;
  }

  public void markError(RefreshResult refreshResult, RefreshTrigger source) {
    status = FillStatus.ERROR;
    this.source = source;
    errorCode = refreshResult.status;
    httpCode = refreshResult.httpCode;
    appCode = refreshResult.retryCount;
  }

  /**
   * Filling clears dirty and resets the codes to OK, 200 and 0, with the new source.
   */
  public void markFilled(RefreshTrigger source) {
    status = FillStatus.FILLED;
    dirty = false;
    markOk(source);
  }
}
