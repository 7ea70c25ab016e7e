package com.calrirel.android.datamodel2.common;

/**
 * Holds a consistent DB snapshot of repository data and metadata at a particular point in time.
 */
public final class ResultSnapshot {
    /**
     * Values are taken from the record once, at construction.
     */
    public final RepositoryStatus status;
    public final boolean filled;
    public final SyncStatus result;

    public ResultSnapshot(RepositoryStatus status, CachedRecord selectionCachedRecord) {
      this.status = status;
      filled = selectionCachedRecord.filled;
      // The load state follows toLoadResult, so an in-progress load wins over an error state.
      result = selectionCachedRecord.toLoadResult();
    }
  }
