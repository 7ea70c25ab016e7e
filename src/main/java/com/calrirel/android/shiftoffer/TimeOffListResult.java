/*
 * Pairs the loaded ShiftOffer rows with their sync status, and ListResult holds both.
 */
package com.calrirel.android.shiftoffer;

import com.calrirel.android.datamodel2.common.ListResult;
import com.calrirel.android.datamodel2.common.SyncStatus;

import java.util.List;

public class TimeOffListResult extends ListResult<ShiftOffer> {
  public TimeOffListResult(SyncStatus state, List<ShiftOffer> requestList) {
    super(state, requestList);
  }
}
