/*
 * Loads requisition lists filtered by owner (only mine or all) and status through
 * RequisitionListLoader. The filter comes from the arguments set by newInstance, or from
 * preferences when the fragment has no arguments; createParameters derives loader id, sort order
 * and sort direction from it on every call. reloadData lets a caller pass forceRefresh for one
 * load; other loads use the field's default of true.
 */
package com.calrirel.android.loaders;

import android.os.Bundle;
import android.util.Log;

import com.calrirel.android.datamodel2.common.ListResult;
import com.calrirel.android.datamodel2.common.SortOrder;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.recruiter.requisitions.RequisitionDetails;
import com.calrirel.android.recruiter.requisitions.RequisitionListLoader;
import com.calrirel.android.requisition.RequisitionStatus;

/**
 * List fragment for displaying lists of requisitions.
 */
 public class RequisitionListFragment extends ResultListFragment<RequisitionListLoader, ListResult<RequisitionDetails>, RequisitionDetails> {

  // Loader id for the combination of owner filter and requisition status
  private static int loaderIdFor(boolean onlyMine, RequisitionStatus requisitionStatus) {
    // Open maps to 312 or 314; any other status, including Pending, maps to 313 or 315, e.g.
    // onlyMine false with Pending gives 315.
    if (onlyMine) {
      if (requisitionStatus == RequisitionStatus.Open)
        return 312;

      return 313;
    }

    if (requisitionStatus == RequisitionStatus.Open)
      return 314;

    return 315;

  }

  private boolean isOnlyMine() {
    // With arguments present, a missing onlyMine key reads as false; the preference is consulted
    // only for a fragment built without arguments.
    return (getArguments() != null) ? getArguments().getBoolean("onlyMine") : PmPreferences.getBooleanPref(PmPreferences.PrefKey.PREF_RCR_REQUISITIONS_SHOW_ONLY_MINE);
  }
  
  private RequisitionStatus getRequisitionStatus(boolean onlyMine) {
    // -1 means no status argument, so the preference for this owner filter is used; otherwise the
    // value is the ordinal stored by newInstance, turned back into the enum by index.
    int reqStatus = -1;
    if (getArguments() != null)
      reqStatus = getArguments().getInt("reqStatus", -1);
    return (reqStatus == -1) ? PmPreferences.getRequisitionStatus(onlyMine) : RequisitionStatus.values()[reqStatus];
  }
  
  /**
   * Location and job title orders have their own direction keys and any other order uses the date
   * keys, each split by status and owner. For a status that is neither Pending nor Open the key
   * stays null.
   */
  private static SortOrder buildSortPreference(boolean onlyMine, RequisitionStatus requisitionStatus) {
    RequisitionListLoader.SortOrder sortOrder = PmPreferences.getRequisitionSortOrder(onlyMine, requisitionStatus);
    PmPreferences.PrefKey prefKey;
    switch (sortOrder) {

      case BY_LOCATION:
        prefKey = null;
        if (requisitionStatus == RequisitionStatus.Pending) {
          if (onlyMine) {
            prefKey = PmPreferences.PrefKey.PREF_RCR_MY_PENDING_REQUISITIONS_SORT_BY_LOCATION_DIRECTION;
          }
          else {
            prefKey = PmPreferences.PrefKey.PREF_RCR_ALL_PENDING_REQUISITIONS_SORT_BY_LOCATION_DIRECTION;
          }
        }
        else if (requisitionStatus == RequisitionStatus.Open) {
          if (onlyMine) {
            prefKey = PmPreferences.PrefKey.PREF_RCR_MY_OPEN_REQUISITIONS_SORT_BY_LOCATION_DIRECTION;
          }
          else {
            prefKey = PmPreferences.PrefKey.PREF_RCR_ALL_OPEN_REQUISITIONS_SORT_BY_LOCATION_DIRECTION;
          }
        }
        break;

      case BY_JOB_TITLE:
        prefKey = null;
        if (requisitionStatus == RequisitionStatus.Pending) {
          if (onlyMine) {
            prefKey = PmPreferences.PrefKey.PREF_RCR_MY_PENDING_REQUISITIONS_SORT_BY_JOB_TITLE_DIRECTION;
          }
          else {
            prefKey = PmPreferences.PrefKey.PREF_RCR_ALL_PENDING_REQUISITIONS_SORT_BY_JOB_TITLE_DIRECTION;
          }
        }
        else if (requisitionStatus == RequisitionStatus.Open) {
          if (onlyMine) {
            prefKey = PmPreferences.PrefKey.PREF_RCR_MY_OPEN_REQUISITIONS_SORT_BY_JOB_TITLE_DIRECTION;
          }
          else {
            prefKey = PmPreferences.PrefKey.PREF_RCR_ALL_OPEN_REQUISITIONS_SORT_BY_JOB_TITLE_DIRECTION;
          }
        }
        break;

      default:
        prefKey = null;
        if (requisitionStatus == RequisitionStatus.Pending) {
          if (onlyMine) {
            prefKey = PmPreferences.PrefKey.PREF_RCR_MY_PENDING_REQUISITIONS_SORT_BY_DATE_DIRECTION;
          }
          else {
            prefKey = PmPreferences.PrefKey.PREF_RCR_ALL_PENDING_REQUISITIONS_SORT_BY_DATE_DIRECTION;
          }
        }
        else if (requisitionStatus == RequisitionStatus.Open) {
          if (onlyMine) {
            prefKey = PmPreferences.PrefKey.PREF_RCR_MY_OPEN_REQUISITIONS_SORT_BY_DATE_DIRECTION;
          }
          else {
            prefKey = PmPreferences.PrefKey.PREF_RCR_ALL_OPEN_REQUISITIONS_SORT_BY_DATE_DIRECTION;
          }
        }
    }

    return PmPreferences.getSortDirection(prefKey);
  }

  /**
   * Storing the filter in arguments makes isOnlyMine and getRequisitionStatus ignore preferences;
   * status must be non-null because its ordinal is stored.
   */
  public static RequisitionListFragment newInstance(boolean onlyMine, RequisitionStatus status) {
    RequisitionListFragment fragment = new RequisitionListFragment();
    // Supply the parameters as an arguments Bundle
    Bundle args = new Bundle();

    args.putBoolean("onlyMine", onlyMine);
    args.putInt("reqStatus", status.ordinal());
    fragment.setArguments(args);

    return fragment;
  }
  
  
  /**
   * Default for ordinary loads; reloadData swaps in the caller's value only for the duration of
   * its call.
   */
  private boolean forceRefresh = true; // Force refresh by default 
  
  @Override
  protected String buildLogTag() {
    String logTag = super.buildLogTag();
    // Without arguments the base tag is kept; because getLogTag caches the first result, the
    // suffix reflects the arguments at first use.
    if(getArguments() != null) {
      boolean onlyMine = isOnlyMine();
      RequisitionStatus status = getRequisitionStatus(onlyMine);
      logTag += "(" + (onlyMine ? "MINE" : "ALL") + ", " + status + ")";
    }
    
    return logTag;
  }

  @Override
  protected Bundle createParameters() {
    boolean onlyMine = isOnlyMine();
    RequisitionStatus status = getRequisitionStatus(onlyMine);
    // Must be assigned here because loadData calls createParameters before restarting the loader
    // with loaderId, and onLoadFinished compares against it.
    this.loaderId = loaderIdFor(onlyMine, status);
    
    // Only Open and Pending have direction keys in buildSortPreference; other statuses are logged
    // as fatal when WARN logging is enabled.
    if (status != RequisitionStatus.Open &&
        status != RequisitionStatus.Pending && Log2.isLevelEnabled(Log.WARN)) {
      Log2.logFatal(getLogTag() + "::createParameters - unexpected requisition status: " + status);
    }
    
    return RequisitionListLoader.createArguments(status, onlyMine,
        PmPreferences.getRequisitionSortOrder(onlyMine, status),
        buildSortPreference(onlyMine, status), forceReload, forceRefresh);
  }
  
  /**
   * createParameters runs inside super.reloadData, so the field is set before and restored after.
   * Example: setListener calls reloadData(false, false, false), so that load is built with
   * forceRefresh false and the field then returns to true.
   */
  @Override
  public void reloadData(boolean forceReload, boolean refreshExisting, boolean forceRefresh) {
    // Save previous value
    boolean prevForceRefresh = this.forceRefresh;
    // Parent method is called after changing the value of forceRefresh value
    this.forceRefresh = forceRefresh;
    super.reloadData(forceReload, refreshExisting, forceRefresh);
    // Restore previous value
    this.forceRefresh = prevForceRefresh;
  }
  
  @Override
  protected RequisitionListLoader createLoader(Bundle args) {
    return new RequisitionListLoader(getActivity(), args);
  }
}
