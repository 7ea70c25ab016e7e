/*
 * Runs a RequisitionExpenseAction loader for one expense entry. Callers pack the id, details,
 * amount, date and note with buildArgs and pass that bundle to fromBundle. The fragment later
 * hands the same bundle, unchanged, to the action it creates.
 */
package com.calrirel.android.fragments;

import android.os.Bundle;

import com.calrirel.android.recruiter.requisitions.RequisitionActionResult;
import com.calrirel.android.recruiter.requisitions.RequisitionExpenseAction;

import java.util.Date;

public class AmountEntryFragment extends BaseLoaderFragment<RequisitionExpenseAction, RequisitionActionResult>
{
  static public Bundle buildArgs(String id, String details, double actualExpense, Date changedDate, String note)
  {
    return RequisitionExpenseAction.createArgs(id, details, actualExpense, changedDate, note);
  }

  static public AmountEntryFragment fromBundle(Bundle args)
  {
    AmountEntryFragment fragment = new AmountEntryFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  protected Bundle createArguments()
  {
    // An empty Bundle takes the place of missing arguments, so createLoader never receives null.
    return getArguments() != null ? getArguments() : new Bundle();
  }

  @Override
  protected RequisitionExpenseAction createLoader(Bundle arguments)
  {
    return new RequisitionExpenseAction(getActivity(), arguments);
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    loaderId = 321;
  }
}
