/*
 * Drives a MgrAvailabilityBusinessUnitDayViewLoader through BaseLoaderController and loads one
 * business unit's day view for each date passed to load. The business unit key set at construction
 * is combined with every date to build the arguments. The loader's argument id serves as the cache
 * key that load checks, ignoring case, against the next date before it restarts or reuses the
 * loader.
 */
package com.calrirel.android.ui.loaders2;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.calrirel.android.datamodel2.mgravailability.MgrAvailabilityBusinessUnitDayViewLoader;
import com.calrirel.android.datamodel2.mgravailability.MgrAvailabilityBusinessUnitDayViewResult;
import com.calrirel.android.ui.callbacks.ListEditListener;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

/**
 * Loader for department day view manager availability
 */
public class BusinessUnitAvailabilityPresenter extends BaseLoaderController<MgrAvailabilityBusinessUnitDayViewResult>
        implements LoaderManager.LoaderCallbacks<MgrAvailabilityBusinessUnitDayViewResult>
{
    /**
     * Final, so every load from this instance uses the same business unit.
     */
    private final String businessUnitKey;
    public BusinessUnitAvailabilityPresenter(Fragment fragment, int loaderId, String businessUnitKey, ListEditListener<MgrAvailabilityBusinessUnitDayViewResult> listener)
    {
        super(fragment, loaderId, listener);
        this.businessUnitKey = businessUnitKey;
    }

    @Override
    protected Loader<MgrAvailabilityBusinessUnitDayViewResult> createLoader(Bundle args)
    {
        return new MgrAvailabilityBusinessUnitDayViewLoader(fragment.getActivity(), args);
    }

    @Override
    protected Bundle createArgs(String date, boolean forceRefresh)
    {
        // The bundle holds only the date and the stored key; forceRefresh does not change it.
        return MgrAvailabilityBusinessUnitDayViewLoader.createArgs(date, businessUnitKey);
    }

    @Override
    protected String getCacheKey()
    {
        // The cast matches the loader type that createLoader builds.
        return ((MgrAvailabilityBusinessUnitDayViewLoader) getLoader()).getArgumentId();
    }

    /**
     * This lets load reuse the existing loader with the new date's arguments before it forces a
     * load.
     */
    @Override
    protected void restoreState(Bundle args)
    {
        ((MgrAvailabilityBusinessUnitDayViewLoader) getLoader()).restoreState(args);
    }
}
