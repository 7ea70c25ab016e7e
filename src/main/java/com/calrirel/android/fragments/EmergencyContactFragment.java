/*
 * Runs an EmergencyContactLoader for one record's emergency contact. buildArgs creates the
 * fragment and stores the id and the Parcelable contact under "id" and "emergency_contact".
 * onCreate reads them back into fields. createArguments then wraps the contact in
 * EmergencyContactData and builds the loader bundle from the record id and that data, so it
 * depends on onCreate having filled both fields first.
 */
package com.calrirel.android.fragments;

import android.os.Bundle;

import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.datamodel2.emergencycontact.EmergencyContact;
import com.calrirel.android.datamodel2.emergencycontact.EmergencyContactData;
import com.calrirel.android.datamodel2.emergencycontact.EmergencyContactLoader;

public class EmergencyContactFragment extends BaseLoaderFragment<EmergencyContactLoader, Result>
{
  static public EmergencyContactFragment buildArgs(String id, EmergencyContact contact)
  {
    EmergencyContactFragment fragment = new EmergencyContactFragment();
    Bundle args = new Bundle();
    args.putString("id", id);
    args.putParcelable("emergency_contact", contact);
    fragment.setArguments(args);
    return fragment;
  }

  private String recordId;
  private EmergencyContact contact;

  @Override
  protected Bundle createArguments()
  {
    EmergencyContactData data = new EmergencyContactData(contact);

    return EmergencyContactLoader.createArguments(recordId, data);
  }

  @Override
  protected EmergencyContactLoader createLoader(Bundle arguments)
  {
    return new EmergencyContactLoader(getActivity(), arguments);
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    loaderId = 34;
    // getArguments is used without a null check, so this fragment must be created through
    // buildArgs.
    Bundle args = getArguments();
    recordId = args.getString("id");
    contact = args.getParcelable("emergency_contact");
  }
}
