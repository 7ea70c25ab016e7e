/*
 * Loader for one action item's detail that never reads the database itself. Its background pass
 * only reports an in-progress state, and a foreground load queues an ActionItemRequest that later
 * deposits the real result into this loader. Arguments come from createArguments, which stores the
 * id under the key the constructor reads.
 */
package com.calrirel.android.actionitems;

import android.content.Context;
import android.os.Bundle;

import com.calrirel.android.api.ApiRequestQueue;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.datamodel2.common.ResultLoader;

public class ActionItemDetailLoader extends ResultLoader<Result> {
    private final String actionItemId;

    public ActionItemDetailLoader(Context context, Bundle args) {
        super(context, args);
        actionItemId = args.getString("id");
    }

    public static Bundle createArguments(String id) {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        return bundle;
    }

    @Override
    public Result doLoadInBackground(RefreshTrigger refreshTrigger, boolean forceRefresh) {
        // forceRefresh selects SERVER_LOAD_IN_PROGRESS instead of IN_PROGRESS. In either case no
        // item data is returned from here.
        LoadState result = forceRefresh ? LoadState.SERVER_LOAD_IN_PROGRESS : LoadState.IN_PROGRESS;
        return new Result(result, refreshTrigger);
    }

    @Override
    public void onForegroundLoad(RefreshTrigger refreshTrigger) {
        ApiRequestQueue queue = ApiRequestQueue.getInstance();
        // Each foreground load submits a new request and passes this loader, so the request can
        // hand its result back.
        queue.submit(new ActionItemRequest(this.actionItemId, this));
    }
}
