/*
 * Loads the employee availability week result through EmpAvailabilityListLoader under loader id
 * 14, building its arguments from the inherited forceReload flag with the second flag fixed to
 * false.
 */
package com.calrirel.android.loaders;

import android.os.Bundle;

import com.calrirel.android.datamodel2.common.RefreshableLoader;
import com.calrirel.android.datamodel2.empavailability.EmpAvailabilityListLoader;
import com.calrirel.android.datamodel2.empavailability.EmpAvailabilityWeekResult;

/**
 * Fragment that loads the employee availability data.
 */
public class AvailabilityListFragment extends LoaderListFragment<EmpAvailabilityListLoader, EmpAvailabilityWeekResult> {
  public AvailabilityListFragment() {
    loaderId = 14;
  }

  @Override
  protected Bundle createParameters() {
    // forceReload is set by loadData just before this is called, so the Bundle reflects the load
    // now being requested.
    return RefreshableLoader.createArgs(forceReload, false);
  }

  @Override
  protected EmpAvailabilityListLoader createLoader(Bundle args) {
    return new EmpAvailabilityListLoader(getActivity(), args);
  }
}
