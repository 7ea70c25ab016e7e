/*
 * Runs an ApplicantNoteTask loader built from an id, a name, an applicant and a reschedule-standby
 * flag. buildArgs delegates the packing to ApplicantNoteTask.createArguments, and fromBundle
 * attaches the bundle. createArguments hands that bundle back unchanged.
 */
package com.calrirel.android.fragments;

import android.os.Bundle;

import com.calrirel.android.applicantnotes.ApplicantNoteResult;
import com.calrirel.android.applicantnotes.ApplicantNoteTask;

public class RequestDetailFragment extends BaseLoaderFragment<ApplicantNoteTask, ApplicantNoteResult>
{
  static public Bundle buildArgs(String id, String name, String applicant, boolean rescheduleStandby)
  {
    return ApplicantNoteTask.createArguments(id, name, applicant, rescheduleStandby);
  }

  static public RequestDetailFragment fromBundle(Bundle args)
  {
    RequestDetailFragment fragment = new RequestDetailFragment();
    fragment.setArguments(args);

    return fragment;
  }

  @Override
  protected Bundle createArguments()
  {
    // Returns the same bundle instance as the arguments, or an empty Bundle when none was set.
    return getArguments() != null ? getArguments() : new Bundle();
  }

  @Override
  protected ApplicantNoteTask createLoader(Bundle arguments)
  {
    return new ApplicantNoteTask(getActivity(), arguments);
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    loaderId = 155;
  }
}
