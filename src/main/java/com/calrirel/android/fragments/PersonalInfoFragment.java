/*
 * Runs a PinSaveLoader for a PinFormData form. buildArgs nests the form's own bundle under
 * "personal_info", and onCreate rebuilds a PinFormData from it. createArguments then converts that
 * object again with PinSaveLoader.toBundle for the loader.
 */
package com.calrirel.android.fragments;

import android.os.Bundle;

import com.calrirel.android.pin.PinFormData;
import com.calrirel.android.pin.PinSaveLoader;
import com.calrirel.android.pin.PinSaveResult;

public class PersonalInfoFragment extends BaseLoaderFragment<PinSaveLoader, PinSaveResult>
{
  static public PersonalInfoFragment buildArgs(PinFormData personalInfo)
  {
    PersonalInfoFragment fragment = new PersonalInfoFragment();
    Bundle args = new Bundle();
    args.putBundle("personal_info", personalInfo.toBundle());
    fragment.setArguments(args);
    return fragment;
  }

  private PinFormData personalInfo;

  @Override
  protected Bundle createArguments()
  {
    return PinSaveLoader.toBundle(personalInfo);
  }

  @Override
  protected PinSaveLoader createLoader(Bundle arguments)
  {
    return new PinSaveLoader(getActivity(), arguments);
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    loaderId = 32;
    Bundle args = getArguments();
    Bundle bundle = args.getBundle("personal_info");
    // When the nested bundle is missing, personalInfo stays null, and that null is what
    // createArguments later passes to PinSaveLoader.toBundle.
    if(bundle != null) {
      personalInfo = new PinFormData(bundle);
    }
  }
}
