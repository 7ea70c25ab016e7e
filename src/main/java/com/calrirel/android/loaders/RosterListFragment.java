/*
 * Loads roster shift entries for the employee context's job id from a start date, via
 * RosterShiftLoader with arguments built by DateRosterList.createArguments. Nothing loads until
 * setStartDate supplies a date; until then a listener gets updateItem(null). The start date is
 * saved as epoch milliseconds in instance state and restored in onCreate.
 */
package com.calrirel.android.loaders;

import android.os.Bundle;

import com.calrirel.android.datamodel2.common.SortOrder;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.roster2.DateRosterList;
import com.calrirel.android.roster2.RosterList;
import com.calrirel.android.roster3.RosterEntry;
import com.calrirel.android.roster3.RosterShiftListResult;
import com.calrirel.android.roster3.RosterShiftLoader;
import com.calrirel.android.session.UserContextManager;

import java.util.Date;

/**
 * List fragment for displaying roster entries.
 */
public class RosterListFragment extends ResultListFragment<RosterShiftLoader, RosterShiftListResult, RosterEntry> {
  private Date startDate;
  
  /**
   * Shift date, job code and job title orders have their own direction preferences; any other
   * order, including null, uses the name direction.
   */
  private static SortOrder sortPreferenceFor(RosterList.SortOrder rosterSortOrder) {
    PmPreferences.PrefKey prefKey;
    if (rosterSortOrder == RosterList.SortOrder.BY_SHIFT_DATE) {
      prefKey = PmPreferences.PrefKey.PREF_EMP_ROSTER_SORT_BY_START_TIME_DIRECTION;
    }
    else if (rosterSortOrder == RosterList.SortOrder.BY_JOB_CODE) {
      prefKey = PmPreferences.PrefKey.PREF_EMP_ROSTER_SORT_BY_JOB_CODE_DIRECTION;
    }
    else if (rosterSortOrder == RosterList.SortOrder.BY_JOB_TITLE) {
      prefKey = PmPreferences.PrefKey.PREF_EMP_ROSTER_SORT_BY_JOB_TITLE_DIRECTION;
    }
    else {
      prefKey = PmPreferences.PrefKey.PREF_EMP_ROSTER_SORT_BY_NAME_DIRECTION;
    }

    return PmPreferences.getSortDirection(prefKey);
  }
  
  public RosterListFragment() {
    loaderId = 10;
  }

  @Override
  protected Bundle createParameters() {
    String employeeId = UserContextManager.getEmployeeContext().getJobId();
    // sortPreferenceFor chooses the direction preference from this order.
    RosterList.SortOrder sortOrder = PmPreferences.getRosterSortOrder(false);
    SortOrder rosterSortOrder = sortPreferenceFor(sortOrder);
    return DateRosterList.createArguments(employeeId, startDate, sortOrder, rosterSortOrder, forceReload);
  }

  @Override
  public void loadData(boolean forceReload, boolean refreshExisting) {
    // Don't load data if startDate is not set
    if(startDate != null) {
      super.loadData(forceReload, refreshExisting);
    }
    else if(listener != null) {
      listener.updateItem(null);
    }
  }
  
  @Override
  protected RosterShiftLoader createLoader(Bundle args) {
    return new RosterShiftLoader(getActivity(), args);
  }
  
  /**
   * Does not load by itself; loadData or reloadData must be called afterwards for the new date to
   * be used.
   */
  public void setStartDate(Date startDate) {
    this.startDate = startDate;
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    if(savedInstanceState != null) {
      long startDateVal = savedInstanceState.getLong("start_date");
      // 0 is the default when no date was saved, so it is read as unset; a date at exactly the
      // epoch would be dropped the same way.
      if(startDateVal != 0) {
        startDate = new Date(startDateVal);
      }
    }
  }
  
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
   
    if(startDate != null) {
      outState.putLong("start_date", startDate.getTime());
    }
  }
}
