/*
 * Loads roster groups through RosterLoader2 under loader id 9, reading the shift-offer inclusion
 * flag from the schedule preference on each load.
 */
package com.calrirel.android.loaders;

import android.os.Bundle;

import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.roster3.RosterData;
import com.calrirel.android.roster3.RosterGroup;
import com.calrirel.android.roster3.RosterLoader2;

/**
 * List fragment that fetches the employee's schedule entries.
 */
public class ShiftOffersFragment2 extends ResultListFragment<RosterLoader2, RosterData, RosterGroup> {
  public ShiftOffersFragment2() {
    loaderId = 9;
  }

  @Override
  protected Bundle createParameters() {
    boolean includeShiftOffer = PmPreferences.getBooleanPref(PmPreferences.PrefKey.PREF_EMP_SCHEDULE_SHOW_SHIFT_OFFERS);
    // The third argument is always 0 here; only forceReload and the shift-offer preference vary
    // between loads.
    return RosterLoader2.createArgs(forceReload, includeShiftOffer, 0);
  }

  @Override
  protected RosterLoader2 createLoader(Bundle args) {
    return new RosterLoader2(getActivity(), args);
  }
}
