/*
 * Runs an EmpAvailabilityDetailLoader through BaseLoaderController, loading one employee's
 * availability for one date at a time. The employee key is fixed at construction, and load
 * supplies the date. Each call builds arguments from both, and the loader's day id is what load
 * compares against the next date.
 */
package com.calrirel.android.ui.loaders2;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.calrirel.android.datamodel2.empavailability.EmpAvailabilityDayResult;
import com.calrirel.android.datamodel2.empavailability.EmpAvailabilityDetailLoader;
import com.calrirel.android.ui.callbacks.ListEditListener;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

public class AvailabilityLoader extends BaseLoaderController<EmpAvailabilityDayResult>
        implements LoaderManager.LoaderCallbacks<EmpAvailabilityDayResult>
{
    /**
     * Final, so each load from this controller targets the same employee.
     */
    private final String employeeKey;
    public AvailabilityLoader(Fragment fragment, int loaderId, String employeeKey, ListEditListener<EmpAvailabilityDayResult> listener)
    {
        super(fragment, loaderId, listener);
        this.employeeKey = employeeKey;
    }

    @Override
    protected Loader<EmpAvailabilityDayResult> createLoader(Bundle args)
    {
        return new EmpAvailabilityDetailLoader(fragment.getActivity(), args);
    }

    @Override
    protected Bundle createArgs(String date, boolean forceRefresh)
    {
        // The date string given to load becomes the lookup and is paired with the stored employee
        // key.
        return EmpAvailabilityDetailLoader.createArguments(date, employeeKey);
    }

    @Override
    protected String getCacheKey()
    {
        // load compares this day id, ignoring case, with the next requested date; a match with
        // needsReload set restarts the loader.
        return ((EmpAvailabilityDetailLoader) getLoader()).getDayId();
    }

    /**
     * Used when load reuses the current loader: the new date's arguments go in before forceLoad.
     */
    @Override
    protected void restoreState(Bundle args)
    {
        ((EmpAvailabilityDetailLoader) getLoader()).restoreState(args);
    }
}
