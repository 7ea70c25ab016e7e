package com.calrirel.android.data.shiftoffer;

import android.content.Context;
import android.os.Bundle;

import com.calrirel.android.api.ApiRequestQueue;
import com.calrirel.android.datamodel2.common.IdLoader;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.Result;

/** Runs a {@link TimeOffActionTask} for a single record ID. */
public class TimeOffActionLoader extends IdLoader<Result> {

    /**
     * Queues the action for entityId and returns at once; the task later deposits the final result
     * into this loader.
     */
    @Override
    public void onForegroundLoad(RefreshTrigger trigger) {
        ApiRequestQueue.getInstance().submit(
                new TimeOffActionTask(entityId, this));
    }
    
    public TimeOffActionLoader(Context context, Bundle bundle) {
        super(context, bundle);
    }

    /**
     * Only a placeholder: foreground loads report a server load in progress, others IN_PROGRESS.
     * The final result (COMPLETE, or ERROR when an app update is required) comes later from the task.
     */
    @Override
    public Result doLoadInBackground(RefreshTrigger trigger, boolean foreground) {
        LoadState state = (foreground ? LoadState.SERVER_LOAD_IN_PROGRESS :
            LoadState.IN_PROGRESS);
        return new Result(state, trigger);
    }

}
