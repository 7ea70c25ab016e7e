/*
 * Loads the detail for one action item id through ActionItemDetailLoader. newWithId stores the id
 * under "id". createArguments reads the id back and lets ActionItemDetailLoader.createArguments
 * build the loader bundle, instead of passing the fragment arguments on directly.
 */
package com.calrirel.android.fragments;

import android.os.Bundle;

import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.actionitems.ActionItemDetailLoader;

/**
 * Fragment builds action item detail loader
 */
public class IdDetailFragment extends BaseLoaderFragment<ActionItemDetailLoader, Result>
{
  static public IdDetailFragment newWithId(String id)
  {
    IdDetailFragment fragment = new IdDetailFragment();

    Bundle args = new Bundle();
    args.putString("id", id);
    fragment.setArguments(args);

    return fragment;
  }

  @Override
  protected Bundle createArguments()
  {
    // There is no null check here, so the fragment must be created with newWithId.
    Bundle args = getArguments();
    return ActionItemDetailLoader.createArguments(args.getString("id"));
  }

  @Override
  protected ActionItemDetailLoader createLoader(Bundle arguments)
  {
    return new ActionItemDetailLoader(getActivity(), arguments);
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    loaderId = 503;
  }
}
