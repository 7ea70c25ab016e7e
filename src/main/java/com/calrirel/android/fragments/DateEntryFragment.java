/*
 * Runs an AddNoteTask loader for a requisition note with a date. buildArgs packs the requisition
 * id, note and date through RequisitionAction.createArgs, and fromBundle attaches that bundle. The
 * same bundle is returned unchanged as the task's arguments.
 */
package com.calrirel.android.fragments;

import android.os.Bundle;

import com.calrirel.android.recruiter.requisitions.AddNoteTask;
import com.calrirel.android.recruiter.requisitions.RequisitionAction;
import com.calrirel.android.recruiter.requisitions.RequisitionActionResult;

import java.util.Date;

public class DateEntryFragment extends BaseLoaderFragment<AddNoteTask, RequisitionActionResult>
{
  static public Bundle buildArgs(String requisitionId, String note, Date date)
  {
    return RequisitionAction.createArgs(requisitionId, note, date);
  }

  static public DateEntryFragment fromBundle(Bundle args)
  {
    DateEntryFragment fragment = new DateEntryFragment();
    fragment.setArguments(args);

    return fragment;
  }

  @Override
  protected Bundle createArguments()
  {
    // Returns the attached Bundle itself, or a new empty one when no arguments were set.
    return getArguments() != null ? getArguments() : new Bundle();
  }

  @Override
  protected AddNoteTask createLoader(Bundle arguments)
  {
    return new AddNoteTask(getActivity(), arguments);
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    loaderId = 320;
  }
}
