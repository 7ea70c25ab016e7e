/*
 * Loads one business unit's data for a screen, reading the cached row first and fetching from the
 * server when ItemLoader decides to. The fetch goes through BusinessUnitDataTask, which calls
 * onDataLoaded with the parsed data. onDataLoaded sets cached before the base response handling,
 * so the data is in place for wrapResult. The needAvailabilities argument, set through
 * createArguments, travels from the Bundle into the request URL and then into the stored flag.
 */
package com.calrirel.android.datamodel2.businessunitdata;

import android.content.Context;
import android.os.Bundle;

import com.calrirel.android.api.ApiRequestQueue;
import com.calrirel.android.datamodel2.common.ItemLoader;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.RefreshResult;
import com.calrirel.android.datamodel2.common.SyncStatus;
import com.calrirel.android.datamodel2.managerjobapplicationfilters.FilterTable;

public class BusinessUnitDataLoader
    extends ItemLoader<BusinessUnitData, BusinessUnitDataResult>
{
    private static final String NEED_AVAILABILTIES = "need_availabilities";

    private final boolean needAvailabilities;

    @Override
    protected void beginFetch()
    {
        // The task takes a skip flag, so the need flag is inverted here. The final false is passed
        // as skipJobs.
        ApiRequestQueue.getInstance().submit(
            new BusinessUnitDataTask(itemId, !needAvailabilities, false, this));
    }

    @Override
    protected void deleteCached(final String id)
    {
        BusinessUnitDataTable.INSTANCE.deleteById(id);
    }

    @Override
    protected BusinessUnitDataResult fetchFromServer()
    {
        return new BusinessUnitDataResult(serverLoadingResult);
    }

    @Override
    protected BusinessUnitData readCached(final String id)
    {
        return BusinessUnitDataTable.INSTANCE.getById(id);
    }

    @Override
    protected void storeCached(final BusinessUnitData data)
    {
        BusinessUnitDataTable.INSTANCE.save(data);
        // After saving, filter links are pruned for this unit, based on whether availabilities
        // were part of this load.
        FilterTable.deleteStaleLinks(data.entityId, needAvailabilities);
    }

    @Override
    protected void updateCached(final BusinessUnitData data)
    {
        BusinessUnitDataTable.INSTANCE.update(data);
    }

    @Override
    protected BusinessUnitDataResult wrapResult(final SyncStatus status)
    {
        return new BusinessUnitDataResult(status, cached);
    }

    @Override
    protected boolean shouldFetchItem(final boolean forceReload, final BusinessUnitData data)
    {
        // Also refetches when a completed cached row was stored without availabilities but this
        // loader needs them. For example, a row cached by a loader with the flag false, then
        // opened by a loader with the flag true.
        return super.shouldFetchItem(forceReload, data) || (data != null && needAvailabilities && !data.retrievedAvailabilities && data.status.phase == LoadState.COMPLETE);
    }

    public void onDataLoaded(final RefreshResult result, final BusinessUnitData data)
    {
        cached = data;
        super.onServerResponse(result);
    }

    public BusinessUnitDataLoader(final Context context, final Bundle params)
    {
        super(context, params);
        // A missing key reads as false, so loaders built without createArguments do not ask for
        // availabilities.
        needAvailabilities = params.getBoolean(NEED_AVAILABILTIES);
    }

    public static Bundle createArguments(final String businessUnitId, final boolean needAvailabilities)
    {
        final Bundle params = createArgs(businessUnitId);
        params.putBoolean(NEED_AVAILABILTIES, needAvailabilities);
        return params;
    }
}
