/*
 * Loader whose background step only reports an in-progress state. The actual save runs in a queued
 * MgrAvailabilitySaveTask, which deposits the final Result back into this loader.
 */
package com.calrirel.android.datamodel2.mgravailability;

import android.content.Context;
import android.os.Bundle;

import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.datamodel2.common.ResultLoader;
import com.calrirel.android.api.ApiRequestQueue;

// Saves manager availability days through a queued task.
public class MgrAvailabilitySaveLoader extends ResultLoader<Result> {

    private final MgrAvailabilityRequestParams requestParams;

    public MgrAvailabilitySaveLoader(Context context, Bundle args) {
        super(context, args);
        // The params are rebuilt from the same Bundle that createArgs produced.
        requestParams = new MgrAvailabilityRequestParams(args);
    }

    public static Bundle createArgs(String id, MgrAvailabilityRequestParams params) {
        Bundle args = params.toBundle();
        // "id" is added after the params keys and does not clash with any key that toBundle
        // writes.
        args.putString("id", id);
        return args;
    }

    @Override
    public Result doLoadInBackground(RefreshTrigger refreshTrigger, boolean resume) {
        // A resumed load reports a server load in progress; otherwise it reports a plain
        // in-progress state.
        LoadState state = (resume ? LoadState.SERVER_LOAD_IN_PROGRESS :
                                    LoadState.IN_PROGRESS);
        return new Result(state, refreshTrigger);
    }

    @Override
    public void onForegroundLoad(RefreshTrigger refreshTrigger) {
        ApiRequestQueue.getInstance().submit(new MgrAvailabilitySaveTask(requestParams, this));
    }
}
