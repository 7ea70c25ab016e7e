/*
 * Runs an EmpAvailabilitySaveTask for one EmpAvailabilityBusinessUnitDayView. buildArgs stores the
 * record id, the two apply-to-all flags and the view in the fragment arguments. createArguments
 * reads them back, wraps the single view in a one-element detail list inside an
 * EmpAvailabilityRequest, and turns the id and request into the task's bundle.
 */
package com.calrirel.android.fragments;

import android.os.Bundle;

import com.calrirel.android.datamodel2.availabilitycommon.AvailabilityDayView;
import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.datamodel2.empavailability.EmpAvailabilityBusinessUnitDayView;
import com.calrirel.android.datamodel2.empavailability.EmpAvailabilityRequest;
import com.calrirel.android.datamodel2.empavailability.EmpAvailabilitySaveTask;

import java.util.ArrayList;

public class EmpAvailabilityFragment extends BaseLoaderFragment<EmpAvailabilitySaveTask, Result>
{
  static public EmpAvailabilityFragment buildArgs(String recordId, boolean applyToAllBusinessUnits, boolean applyToAllDays, EmpAvailabilityBusinessUnitDayView view)
  {
    EmpAvailabilityFragment fragment = new EmpAvailabilityFragment();

    Bundle args = new Bundle();
    args.putString("id", recordId);
    args.putBoolean("apply_to_all_business_units", applyToAllBusinessUnits);
    args.putBoolean("apply_to_all_days", applyToAllDays);
    args.putParcelable("employee_availability", view);

    fragment.setArguments(args);
    return fragment;
  }

  @Override
  protected Bundle createArguments()
  {
    Bundle args = getArguments();
    // The view comes from the bundle written by buildArgs, and its businessUnitId and
    // businessUnitName also become the request's unit fields.
    EmpAvailabilityBusinessUnitDayView view = args.getParcelable("employee_availability");
    // The list holds exactly this one view, so the request carries a single day entry; the add
    // compiles because the business unit view is an AvailabilityDayView.
    ArrayList<AvailabilityDayView> details = new ArrayList<>();
    details.add(view);
    EmpAvailabilityRequest request = new EmpAvailabilityRequest(view.businessUnitId, view.businessUnitName,
                                      args.getBoolean("apply_to_all_business_units"), args.getBoolean("apply_to_all_days"),
                                      details);
    return EmpAvailabilitySaveTask.createArguments(args.getString("id"), request);
  }

  @Override
  protected EmpAvailabilitySaveTask createLoader(Bundle arguments)
  {
    return new EmpAvailabilitySaveTask(getActivity(), arguments);
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    loaderId = 36;
  }
}
