/*
 * Carries a detail load's outcome: the Result state and trigger, plus requestSet, which is null
 * when no row was found.
 */
package com.calrirel.android.shiftoffer;

import com.calrirel.android.datamodel2.common.RefreshResult;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.Result;

public class TimeOffDetailResult extends Result {
  
  public ShiftOfferGroup requestSet;

  public TimeOffDetailResult(RefreshResult state, RefreshTrigger refreshTrigger) {
    super(state, refreshTrigger);
  }
}
