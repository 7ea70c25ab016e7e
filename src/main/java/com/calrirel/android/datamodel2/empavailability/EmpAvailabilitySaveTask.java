/*
 * Loader that saves availability: its foreground load queues an AvailabilitySyncTask carrying the
 * request and this loader, while the background load only reports progress.
 */
package com.calrirel.android.datamodel2.empavailability;

import android.content.Context;
import android.os.Bundle;

import com.calrirel.android.api.ApiRequestQueue;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.datamodel2.common.ResultLoader;

public class EmpAvailabilitySaveTask extends ResultLoader<Result> {

    private final EmpAvailabilityRequest request;
    public EmpAvailabilitySaveTask(Context context, Bundle args) {
        super(context, args);
        this.request = new EmpAvailabilityRequest(args);
    }

    /**
     * Starts from the request's Bundle so the constructor can rebuild the request, then adds the
     * business unit id under "id".
     */
    public static Bundle createArguments(String businessUnitId, final EmpAvailabilityRequest request) {
        final Bundle args = request.toBundle();
        args.putString("id", businessUnitId);
        return args;
    }

    @Override
    public Result doLoadInBackground(final RefreshTrigger trigger, final boolean networkLoadCompletionServed) {
        // The state is SERVER_LOAD_IN_PROGRESS once networkLoadCompletionServed is true and
        // IN_PROGRESS otherwise.
        return new Result(networkLoadCompletionServed ? LoadState.SERVER_LOAD_IN_PROGRESS : LoadState.IN_PROGRESS, trigger);
    }

    @Override
    public void onForegroundLoad(final RefreshTrigger trigger) {
        ApiRequestQueue.getInstance().submit(new AvailabilitySyncTask(request, this));
    }

}
