/*
 * Saves a list of privacy settings through a PrivacySettingsSaver loader. Callers turn the models
 * into a bundle with buildArguments and pass it to newInstance, and each reload hands that same
 * bundle to the saver.
 */
package com.calrirel.android.fragments;

import android.os.Bundle;

import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.datamodel2.privacysettings.PrivacySettings;
import com.calrirel.android.datamodel2.privacysettings.PrivacySettingsSaver;

import java.util.ArrayList;

/******************************************************************************************************************
 *
 * Saves privacy settings through a single loader
 *
 ******************************************************************************************************************/
public class PrivacySettingsFragment extends BaseLoaderFragment<PrivacySettingsSaver, Result>
{
    public static Bundle buildArguments(ArrayList<? extends PrivacySettings> dataModels)
    {
        return PrivacySettingsSaver.toBundle(dataModels);
    }

    public static PrivacySettingsFragment newInstance(Bundle args)
    {
        PrivacySettingsFragment f = new PrivacySettingsFragment();
        f.setArguments(args);
        return f;
    }// newInstance

    @Override	
    protected Bundle createArguments()
    {
        // Returns the fragment's own arguments bundle rather than a copy, or an empty bundle when
        // none were set, so the loader is never given null.
        return (getArguments() != null) ? getArguments() : new Bundle();
    }

    @Override
    protected PrivacySettingsSaver createLoader(Bundle args)
    {
        return new PrivacySettingsSaver(getActivity(), args);
    }

	@Override
    public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Set after super.onCreate, so loaderId is 0 before onCreate runs.
		loaderId = 323;
	}// onCreate
}// PrivacySettingsFragment
