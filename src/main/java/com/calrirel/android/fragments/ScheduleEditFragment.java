/*
 * Runs a RequisitionStatusAction loader that receives a requisition id, a RequisitionStatus, a
 * date, a note, two EmpAnswer values and a source. buildArgs packs all seven through
 * RequisitionStatusAction.createArgs, and fromBundle attaches the result. createArguments returns
 * that bundle unchanged, or an empty one when none was set, for the action.
 */
package com.calrirel.android.fragments;

import android.os.Bundle;

import com.calrirel.android.recruiter.requisitions.RequisitionStatusAction;
import com.calrirel.android.recruiter.requisitions.RequisitionStatusResult;
import com.calrirel.android.requisition.EmpAnswer;
import com.calrirel.android.requisition.RequisitionStatus;

import java.util.Date;

public class ScheduleEditFragment extends BaseLoaderFragment<RequisitionStatusAction, RequisitionStatusResult>
{
  static public Bundle buildArgs(String requisitionId, RequisitionStatus requisitionStatus, Date date, String note, EmpAnswer answer, EmpAnswer feedbackAnswer, String source)
  {
    // Argument order matters: answer comes before feedbackAnswer, and since both are EmpAnswer,
    // swapping them still compiles but exchanges the values.
    return RequisitionStatusAction.createArgs(requisitionId, requisitionStatus, date, note, answer, feedbackAnswer, source);
  }

  static public ScheduleEditFragment fromBundle(Bundle args)
  {
    ScheduleEditFragment fragment = new ScheduleEditFragment();
    fragment.setArguments(args);

    return fragment;
  }

  @Override
  protected Bundle createArguments()
  {
    return getArguments() != null ? getArguments() : new Bundle();
  }

  @Override
  protected RequisitionStatusAction createLoader(Bundle arguments)
  {
    return new RequisitionStatusAction(getActivity(),  arguments);
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    loaderId = 318;
  }
}
