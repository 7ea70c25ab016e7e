/*
 * Loads a time-off list result through TimeOffListLoader under loader id 122; its only parameter
 * is the forceReload flag of the current load.
 */
package com.calrirel.android.loaders;

import android.os.Bundle;

import com.calrirel.android.actions.TimeOff;
import com.calrirel.android.actions.TimeOffListLoader;
import com.calrirel.android.actions.TimeOffListResult;

/**
 * List fragment backed by a TimeOffListLoader.
 */
public class ComplianceListFragment extends ResultListFragment<TimeOffListLoader, TimeOffListResult, TimeOff> {
  
  public ComplianceListFragment() {
    loaderId = 122;
  }
  
  @Override
  protected Bundle createParameters() {
    // Only forceReload goes into the Bundle; no sort or filter settings are passed.
    return TimeOffListLoader.createRefreshBundle(forceReload);
  }
  
  @Override
  protected TimeOffListLoader createLoader(Bundle args) {
    return new TimeOffListLoader(getActivity(), args);
  }
}
