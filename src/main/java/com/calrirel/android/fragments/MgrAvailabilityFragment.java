/*
 * Builds a retained loader fragment that saves one business-unit day of availability for one
 * employee. newInstance packs the employee id, the two apply-to-all flags and the day into the
 * fragment arguments. On each reload, BaseLoaderFragment calls createArguments, which unpacks them
 * into request parameters, and createLoader hands those to a MgrAvailabilitySaveLoader. The loader
 * id is fixed in onCreate, so reloads only reach this loader after that point.
 */
package com.calrirel.android.fragments;

import android.os.Bundle;

import com.calrirel.android.datamodel2.availabilitycommon.AvailabilityDayView;
import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.datamodel2.mgravailability.MgrAvailabilityBusinessUnitDayView;
import com.calrirel.android.datamodel2.mgravailability.MgrAvailabilityRequestParams;
import com.calrirel.android.datamodel2.mgravailability.MgrAvailabilitySaveLoader;

import java.util.ArrayList;

/******************************************************************************************************************
 *
 * This is used to save just a single day's availabilities
 *
 ******************************************************************************************************************/
public class MgrAvailabilityFragment extends BaseLoaderFragment<MgrAvailabilitySaveLoader, Result>
{
    public static MgrAvailabilityFragment newInstance(String employeeId,
                                                      boolean applyToAllBusinessUnits,
                                                      boolean applyToAllDays,
                                                      MgrAvailabilityBusinessUnitDayView availability)
    {
        MgrAvailabilityFragment f = new MgrAvailabilityFragment();
        Bundle args = new Bundle();
        args.putString("id", employeeId);
        args.putBoolean("apply_to_all_business_units",
                        applyToAllBusinessUnits);
        args.putBoolean("apply_to_all_days",
                        applyToAllDays);
        // The day must not be null, because createArguments reads its businessUnitId and
        // businessUnitName directly.
        args.putParcelable("employee_availability",
                           availability);
        f.setArguments(args);
        return f;
    }// newInstance

    @Override	
    protected Bundle    createArguments()
    {
        // Rebuilt from the fragment arguments on every reload, so the fragment has to be created
        // through newInstance; without arguments getArguments() returns null and this line throws.
        MgrAvailabilityBusinessUnitDayView day =
                getArguments().getParcelable("employee_availability");

        ArrayList<AvailabilityDayView> availabilities = new ArrayList<>();
        // The request always carries a one-element list holding just this day, whatever the
        // applyToAllDays flag says.
        availabilities.add(day);

        // The employee id is passed twice: once to createArgs and once inside the request
        // parameters.
        return MgrAvailabilitySaveLoader
                .createArgs(getArguments()
                                    .getString("id"),
                            new MgrAvailabilityRequestParams(getArguments().getString("id"),
                                                             day.businessUnitId,
                                                             day.businessUnitName,
                                                             getArguments().getBoolean("apply_to_all_business_units"),
                                                             getArguments().getBoolean("apply_to_all_days"),
                                                             availabilities));
    }// createArguments

    @Override
    protected MgrAvailabilitySaveLoader createLoader(Bundle args)
    {
        return new MgrAvailabilitySaveLoader(getActivity(), args);
    }

	@Override
    public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Assigned after super.onCreate, so loaderId is 0 until then; BaseLoaderFragment's
		// onCreateLoader and onLoadFinished ignore any id other than loaderId.
		loaderId = 170;
	}// onCreate
}// MgrAvailabilityFragment
