/*
 * Runs an AddNoteLoader for a note with a public flag. buildArgs packs the id, note and isPublic
 * through AddNoteLoader.createBundle, and fromBundle attaches that bundle. createArguments returns
 * it as is, falling back to an empty Bundle when no arguments exist.
 */
package com.calrirel.android.fragments;

import android.os.Bundle;

import com.calrirel.android.recruiter.applicant.AddNoteLoader;
import com.calrirel.android.recruiter.applicant.NoteResult;

/**
 * Fragment builds add note loader
 */
public class ReviewFragment extends BaseLoaderFragment<AddNoteLoader, NoteResult>
{
  static public Bundle buildArgs(String id, String note, boolean isPublic)
  {
    // Builds only the bundle; the fragment itself comes from passing it to fromBundle.
    return AddNoteLoader.createBundle(id, note, isPublic);
  }

  static public ReviewFragment fromBundle(Bundle args)
  {
    ReviewFragment fragment = new ReviewFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  protected Bundle createArguments()
  {
    return getArguments() != null ? getArguments() : new Bundle();
  }

  @Override
  protected AddNoteLoader createLoader(Bundle arguments)
  {
    return new AddNoteLoader(getActivity(), arguments);
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // sets the loader id
    loaderId = 322;
  }
}
