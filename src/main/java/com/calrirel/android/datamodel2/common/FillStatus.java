/*
 * Maps each externally visible fill status to a LoadState, with CONFLICT and ERROR both mapping to
 * ERROR.
 */
package com.calrirel.android.datamodel2.common;

/**
 * Externally visible status of a repository.
 */
public enum FillStatus {
  CLEARED(LoadState.SERVER_LOAD_IN_PROGRESS),
  FILLED(LoadState.COMPLETE),
  CONFLICT(LoadState.ERROR),
  ERROR(LoadState.ERROR);

  public final LoadState dbStatus;

  private FillStatus(LoadState dbStatus) {
    this.dbStatus = dbStatus;
  }
}
