/*
 * Runs an AddSourceTask loader fed with an id, a source, a date and a note.
 * AddSourceTask.createArguments builds the bundle in buildArgs, and fromBundle attaches it.
 * createArguments returns that bundle unchanged, or an empty one when none was set.
 */
package com.calrirel.android.fragments;

import android.os.Bundle;

import com.calrirel.android.recruiter.requisitions.AddSourceTask;
import com.calrirel.android.recruiter.requisitions.RequisitionActionResult;

import java.util.Date;

public class DatedEntryFragment extends BaseLoaderFragment<AddSourceTask, RequisitionActionResult>
{
  static public Bundle buildArgs(String id, String source, Date date, String note)
  {
    return AddSourceTask.createArguments(id, source, date, note);
  }

  static public DatedEntryFragment fromBundle(Bundle args)
  {
    DatedEntryFragment fragment = new DatedEntryFragment();
    fragment.setArguments(args);

    return fragment;
  }

  @Override
  protected Bundle createArguments()
  {
    return getArguments() != null ? getArguments() : new Bundle();
  }

  @Override
  protected AddSourceTask createLoader(Bundle arguments)
  {
    return new AddSourceTask(getActivity(), arguments);
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // A fixed loader id, assigned only after the base class onCreate has run.
    loaderId = 319;
  }
}
