/*
 * Loader for one record ID. A foreground load queues an ActionTask with the ID and this loader.
 * Until the task deposits its result, doLoadInBackground returns only a placeholder:
 * SERVER_LOAD_IN_PROGRESS in the foreground and IN_PROGRESS otherwise.
 */
package com.calrirel.android.actions;

import android.content.Context;
import android.os.Bundle;

import com.calrirel.android.api.ApiRequestQueue;
import com.calrirel.android.datamodel2.common.IdLoader;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.Result;

/** Runs an {@link ActionTask} for a single record ID. */
public class TimeOffSyncLoader extends IdLoader<Result>{
    
    @Override
    public void onForegroundLoad(RefreshTrigger trigger) {
        ApiRequestQueue.getInstance().submit(
                new ActionTask(entityId, this));
    }
    
    public TimeOffSyncLoader(Context context, Bundle bundle) {
        super(context, bundle);
    }

    @Override
    public Result doLoadInBackground(RefreshTrigger trigger, boolean foreground) {
        LoadState state = (foreground ? LoadState.SERVER_LOAD_IN_PROGRESS :
            LoadState.IN_PROGRESS);
        return new Result(state, trigger);
    }
}
