package com.calrirel.android.datamodel2.common;

import android.database.Cursor;

import com.calrirel.android.network.ResponseStatus;
import com.calrirel.android.appstate.DateUtils;

import java.util.Date;

/**
 * Internal DB representation of a cached record, mutated as new results arrive.
 */
public class CachedRecord extends Entity {
  /** Corresponds to {@link com.calrirel.android.datamodel2.common.FillStatus} */
  public RepositoryStatus state;
  /** True if actual data was ever filled, false otherwise. */
  public boolean filled;
  /** True if a load is pending */
  public boolean loadInProgress;
  /**
   * Null when the record is new or after reset.
   */
  public String selectionId;
  /** Time of the last successful fill. */
  public Date filledAt;
  /** Status of the last response */
  public ResponseStatus errorCode;
  public int httpCode;
  public int appCode;
  public boolean dirty;
  public boolean isManagerDashboard;
  public boolean isEmployeeDashboard;
  /** Whether the section fed by this repository shows its change badge; kept in memory only. */
  public boolean showBadge;
  /** Source of the last status */
  public RefreshTrigger source;

  /**
   * All extras return null unless a subclass overrides them; CachedRecordTable writes whatever
   * these return.
   */
  public String getStringExtra1() {
    return null;
  }

  public String getStringExtra2() {
    return null;
  }

  public String getStringExtra3() {
    return null;
  }

  public String getStringExtra4() {
    return null;
  }

  /**
   * Creates a transient, cleared {@link CachedRecord}.
   * @param entityId Id of the record
   */
  public CachedRecord(String entityId, boolean isManagerDashboard, boolean isEmployeeDashboard) {
    // A new record starts CLEARED, unfilled, dirty and not loading, with OK, 200 and 0 from
    // FROM_DB.
    super(entityId);
    this.state = RepositoryStatus.CLEARED;
    this.filled = false;
    this.markOk(RefreshTrigger.FROM_DB);
    this.selectionId = null;
    this.dirty = true;
    this.loadInProgress = false;
    this.isManagerDashboard = isManagerDashboard;
    this.isEmployeeDashboard = isEmployeeDashboard;
  }

  public CachedRecord(Cursor cursor, CachedRecordColumns columns) {
    super(cursor, columns);
    // Status and error code are read back from stored ordinals; each boolean column counts as true
    // when nonzero.
    state = RepositoryStatus.fromIndex(cursor.getInt(columns.statusIndex));
    filled = cursor.getInt(columns.hasDataIndex) != 0;
    loadInProgress = cursor.getInt(columns.loadInProgressIndex) != 0;
    errorCode = ResponseStatus.fromIndex(cursor.getInt(columns.serverStatusIndex));
    httpCode = cursor.getInt(columns.httpStatusIndex);
    appCode = cursor.getInt(columns.appStatusIndex);
    selectionId = cursor.getString(columns.selectionIdIndex);
    // null is passed as the fallback value for the fill time.
    filledAt = DateUtils.parseDateOrDefaultLocal(cursor.getString(columns.lastUpdateTimeIndex), null);
    dirty = cursor.getInt(columns.dirtyIndex) != 0;
    this.isManagerDashboard = cursor.getInt(columns.isManagerDashboardIndex) != 0;
    this.isEmployeeDashboard = cursor.getInt(columns.isEmployeeDashboardIndex) != 0;
    // source is not a stored column, so every record read from a cursor reports FROM_DB.
    source = RefreshTrigger.FROM_DB;
  }

  private void markOk(RefreshTrigger source){
    errorCode = ResponseStatus.OK;
    httpCode = 200;
    appCode = 0;
    this.source = source;
  }

  /**
   * Creates a {@link SyncStatus} that matches the sync status of the recipient.
   */
  public SyncStatus toLoadResult() {
    LoadState loadState;
    // Order matters: a record in ERROR with a load in progress gives SERVER_LOAD_IN_PROGRESS, and
    // a CLEARED record not loading gives COMPLETE.
    if(loadInProgress) {
      loadState = LoadState.SERVER_LOAD_IN_PROGRESS;
    } else if(state == RepositoryStatus.ERROR) {
      loadState = LoadState.ERROR;
    } else {
      loadState = LoadState.COMPLETE;
    }
    return new SyncStatus(loadState, source, errorCode, httpCode, appCode);
  }

  /**
   * Resets the state, and clears data, of a db representation.
   */
  public void reset(boolean isManagerDashboard, boolean isEmployeeDashboard) {
    // entityId and filledAt are kept; everything else returns to the new-record state.
    this.state = RepositoryStatus.CLEARED;
    this.filled = false;
    this.loadInProgress = false;
    this.markOk(RefreshTrigger.FROM_DB);
    this.selectionId = null;
    this.dirty = true;
    this.isManagerDashboard = isManagerDashboard;
    this.isEmployeeDashboard = isEmployeeDashboard;
  }

  /**
   * Mutates a record representation to reflect an error state.
   * @param refreshResult The error used to set the local data state.
   */
  public void setError(RefreshResult refreshResult, RefreshTrigger source) {
    // filled, filledAt and dirty are left alone, so data from an earlier fill still counts as
    // present.
    this.state = RepositoryStatus.ERROR;
    this.loadInProgress = false;
    this.source = source;
    errorCode = refreshResult.status;
    httpCode = refreshResult.httpCode;
    appCode = refreshResult.retryCount;
  }

  /**
   * Forwards the cached record to filled, in the event of successful fill or, in the case
   * where the data is sourced from the database, provided a result.
   */
  public void setFilled(RefreshTrigger source, Date filledAt) {
    this.state = RepositoryStatus.FILLED;
    filled = true;
    loadInProgress = false;
    this.filledAt = filledAt;
    dirty = false;
    this.markOk(source);
  }

  public void setLoadInProgress(RefreshTrigger source) {
    // state stays as it was; only the error fields go back to OK.
    loadInProgress = true;
    markOk(source);
  }

  public void setNoConnectivity(RefreshTrigger source) {
    this.state = RepositoryStatus.ERROR;
    this.loadInProgress = false;
    this.source = source;
    errorCode = ResponseStatus.NO_CONNECTIVITY;
    // A fixed HTTP 502 accompanies NO_CONNECTIVITY, with app code 0.
    httpCode = 502;
    appCode = 0;
  }
}
